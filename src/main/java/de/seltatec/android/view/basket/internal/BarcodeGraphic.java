package de.seltatec.android.view.basket.internal;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.mlkit.vision.barcode.Barcode;

/**
 * Graphic instance for rendering a barcode within a {@link GraphicOverlay}.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

  private Paint paint;

  private Barcode barcode;

  @Override
  public void draw(Canvas canvas) {
    if (barcode == null) {
      throw new IllegalStateException("Attempting to draw a null barcode.");
    }

    RectF rect = new RectF(barcode.getBoundingBox());

    // Map the barcode bounds from image coordinates to overlay coordinates.
    rect.left = translateX(rect.left);
    rect.top = translateY(rect.top);
    rect.right = translateX(rect.right);
    rect.bottom = translateY(rect.bottom);
    canvas.drawRect(rect, paint);
  }

  protected BarcodeGraphic() {
    super(null);
  }
}
