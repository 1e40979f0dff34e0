/*
 * Holds one camera-frame bitmap and paints it onto the overlay's canvas, mapped through the
 * transformation matrix supplied by the Graphic base class.
 */
package de.seltatec.android.view.basket.internal;

import android.graphics.Bitmap;
import android.graphics.Canvas;

  /** Draw camera image to background. */
  public class CameraImageGraphic extends GraphicOverlay.Graphic {

    private final Bitmap bitmap;

    public CameraImageGraphic(GraphicOverlay overlay, Bitmap bitmap) {
      super(overlay);
      this.bitmap = bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
      canvas.drawBitmap(bitmap, getTransformationMatrix(), null);
    }
  }
