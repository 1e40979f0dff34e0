// Stand-in for CameraX (not served here): what can be bound to a camera. ProcessCameraProvider tells a bound
// use case when the camera starts and stops running for it.
package androidx.camera.core;

public abstract class UseCase {
    UseCase() {
    }

    /** The camera runs for this use case (bound, lifecycle at least STARTED). */
    public void onStateAttached() {
    }

    /** The camera stopped running for this use case (unbound or lifecycle stopped). */
    public void onStateDetached() {
    }
}
