/*
 * Provides a ProcessCameraProvider as LiveData that is created once per view model. The provider
 * request starts on the first getCameraProvider call. Observers receive the provider once the
 * future completes.
 */
package de.seltatec.android.view.basket.internal;

import android.app.Application;
import android.util.Log;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;

/** View model for CameraX . */
public final class CameraXViewModel extends AndroidViewModel {
  private MutableLiveData<ProcessCameraProvider> cameraProviderLiveData;

  public CameraXViewModel(Application application) {
    super(application);
  }

  public LiveData<ProcessCameraProvider> getCameraProvider() {
    // Later calls return the same LiveData without requesting the provider again.
    if (cameraProviderLiveData == null) {
      cameraProviderLiveData = new MutableLiveData<>();
      ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(getApplication());
      // The listener runs on the main executor, which LiveData.setValue needs. If the future
      // fails, the error is logged and the LiveData never gets a value.
      cameraProviderFuture.addListener(
          () -> {
            try {
              cameraProviderLiveData.setValue(cameraProviderFuture.get());
            } catch (ExecutionException | InterruptedException e) {
              Log.e("CameraXViewModel", "Unhandled exception", e);
            }
          },
          ContextCompat.getMainExecutor(getApplication()));
    }

    return cameraProviderLiveData;
  }
}
