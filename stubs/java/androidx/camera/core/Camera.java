// Stand-in for CameraX (not served here): the camera that use cases are bound to.
package androidx.camera.core;

/**
 * Empty here, unlike CameraX's Camera, which also gives getCameraInfo and getCameraControl.
 */
public interface Camera {
}
