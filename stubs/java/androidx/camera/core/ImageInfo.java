// Stand-in for CameraX (not served here): metadata of a camera frame.
package androidx.camera.core;

/**
 * Only the rotation is given here. CameraX's ImageInfo also gives getTimestamp.
 */
public interface ImageInfo {
    /** Clockwise rotation that turns the frame upright. */
    int getRotationDegrees();
}
