package de.seltatec.android.view.basket.internal;

import androidx.camera.core.ImageProxy;

import com.google.mlkit.common.MlKitException;

/** Processes the camera frames of an image analysis and draws its findings on the overlay. */
public interface VisionImageProcessor {

  /** Processes one frame; the frame is closed when processing is done. */
  void processImageProxy(ImageProxy image, GraphicOverlay graphicOverlay) throws MlKitException;

  /** Stops the processor and releases its detector. */
  void stop();
}
