// Stand-in for CameraX (not served here): a camera frame handed to an analyzer; the consumer closes it,
// and the camera delivers the next frame only after that.
package androidx.camera.core;

import android.media.Image;

/**
 * CameraX's ImageProxy also gives getFormat and getPlanes, which this one lacks.
 */
public interface ImageProxy extends AutoCloseable {
    @Override
    void close();

    int getWidth();

    int getHeight();

    ImageInfo getImageInfo();

    /** The frame as android.media.Image (YUV_420_888), valid until close(). */
    @ExperimentalGetImage
    Image getImage();
}
