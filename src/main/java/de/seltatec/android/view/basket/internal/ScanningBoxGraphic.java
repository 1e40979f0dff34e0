package de.seltatec.android.view.basket.internal;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** Frame in the centre of the overlay that shows where to hold the code for the scanning mode. */
public class ScanningBoxGraphic extends GraphicOverlay.Graphic {

  private final GraphicOverlay overlay;
  private final BarcodeScannerProcessor.ScanningMode scanningMode;
  private final Paint boxPaint = new Paint();

  public ScanningBoxGraphic(GraphicOverlay overlay, BarcodeScannerProcessor.ScanningMode scanningMode) {
    super(overlay);
    this.overlay = overlay;
    this.scanningMode = scanningMode;
    boxPaint.setColor(Color.WHITE);
    boxPaint.setStyle(Paint.Style.STROKE);
    boxPaint.setStrokeWidth(4f);
  }

  @Override
  public void draw(Canvas canvas) {
    canvas.drawRect(PreferenceUtils.getBoxRect(overlay, scanningMode), boxPaint);
  }
}
