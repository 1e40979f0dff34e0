package de.seltatec.android.view.basket.internal;

import android.content.Context;

import androidx.annotation.OptIn;
import androidx.camera.core.ExperimentalGetImage;
import androidx.camera.core.ImageProxy;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.common.InputImage;

import java.util.concurrent.Executor;

/**
 * Runs a detector on each camera frame; results and failures are handed to the subclass on the main thread,
 * and the frame is closed when its detection completes, so that the camera sends the next one.
 */
public abstract class VisionProcessorBase<T> implements VisionImageProcessor {

  private final Executor executor;
  /** Set by stop(): detections still under way are not handed on, and no more frames are detected. */
  private volatile boolean isShutdown;

  protected VisionProcessorBase(Context context) {
    executor = ContextCompat.getMainExecutor(context);
  }

  @Override
  @OptIn(markerClass = ExperimentalGetImage.class)
  public void processImageProxy(ImageProxy image, GraphicOverlay graphicOverlay) throws MlKitException {
    if (isShutdown) {
      image.close();
      return;
    }
    InputImage inputImage = InputImage.fromMediaImage(image.getImage(), image.getImageInfo().getRotationDegrees());
    detectInImage(inputImage)
        .addOnSuccessListener(executor, results -> {
          if (!isShutdown) {
            onSuccess(results, graphicOverlay);
            graphicOverlay.postInvalidate();
          }
        })
        .addOnFailureListener(executor, e -> {
          if (!isShutdown) {
            onFailure(e);
          }
        })
        .addOnCompleteListener(task -> image.close());
  }

  @Override
  public void stop() {
    isShutdown = true;
  }

  protected abstract Task<T> detectInImage(InputImage image);

  protected abstract void onSuccess(T results, GraphicOverlay graphicOverlay);

  protected abstract void onFailure(Exception e);
}
