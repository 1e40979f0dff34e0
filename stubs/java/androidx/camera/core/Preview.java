// Stand-in for CameraX (not served here): the preview use case. The stand-in device draws no preview.
package androidx.camera.core;

public final class Preview extends UseCase {
    private SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        // Only kept here. CameraX asks the provider for a surface and streams frames to it.
        this.surfaceProvider = surfaceProvider;
    }

    /** Where the preview is shown (PreviewView). */
    public interface SurfaceProvider {
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
