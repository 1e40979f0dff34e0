// Stand-in for CameraX (not served here): binds use cases to a lifecycle owner. The camera runs for the
// use cases of an owner while its lifecycle is at least STARTED; they are unbound when it is destroyed.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.concurrent.futures.ResolvableFuture;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final Map<LifecycleOwner, LifecycleCamera> cameras = new HashMap<>();

    private ProcessCameraProvider() {
    }

    /**
     * The context is ignored and the returned future is already complete. CameraX initializes
     * itself with the context, so its future may complete later.
     */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        ResolvableFuture<ProcessCameraProvider> future = ResolvableFuture.create();
        future.set(INSTANCE);
        return future;
    }

    /**
     * The selector is ignored here, and nothing is checked about threads or earlier bindings.
     * CameraX picks the camera that the selector matches and throws if none does, or if a use case
     * is already bound to another lifecycle owner.
     */
    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
        LifecycleCamera camera = cameras.get(lifecycleOwner);
        if (camera == null) {
            camera = new LifecycleCamera(lifecycleOwner);
            cameras.put(lifecycleOwner, camera);
            lifecycleOwner.getLifecycle().addObserver(camera);
        }
        for (UseCase useCase : useCases) {
            if (camera.useCases.add(useCase) && camera.running) {
                useCase.onStateAttached();
            }
        }
        return camera;
    }

    public void unbind(UseCase... useCases) {
        for (LifecycleCamera camera : cameras.values()) {
            for (UseCase useCase : useCases) {
                if (camera.useCases.remove(useCase) && camera.running) {
                    useCase.onStateDetached();
                }
            }
        }
    }

    /** The camera as seen by one lifecycle owner. */
    private final class LifecycleCamera implements Camera, LifecycleEventObserver {
        final LifecycleOwner owner;
        final Set<UseCase> useCases = new LinkedHashSet<>();
        boolean running;

        LifecycleCamera(LifecycleOwner owner) {
            this.owner = owner;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_START) {
                running = true;
                for (UseCase useCase : new ArrayList<>(useCases)) {
                    useCase.onStateAttached();
                }
            } else if (event == Lifecycle.Event.ON_STOP) {
                running = false;
                for (UseCase useCase : new ArrayList<>(useCases)) {
                    useCase.onStateDetached();
                }
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                useCases.clear();
                owner.getLifecycle().removeObserver(this);
                cameras.remove(owner);
            }
        }
    }
}
