/*
 * Computes the scanning box as a rectangle centred in the overlay. BARCODE mode makes it 80% of
 * the overlay width and 35% of the height. QR mode makes it a square 40% of the width on each
 * side.
 */
package de.seltatec.android.view.basket.internal;

import android.graphics.RectF;

public class PreferenceUtils {

  public static RectF getBoxRect(GraphicOverlay graphicOverlay, BarcodeScannerProcessor.ScanningMode scanningMode) {
    float graphicOverlayWidth = (float) graphicOverlay.getWidth();
    float graphicOverlayHeight = (float) graphicOverlay.getHeight();

    float width;
    float height;
    if(scanningMode== BarcodeScannerProcessor.ScanningMode.BARCODE)  {
      width = 80.0f * graphicOverlayWidth / 100.0f;
      height = 35.0f * graphicOverlayHeight / 100.0f; //1D Barcode Höhe

    }else{
      width = 40.0f * graphicOverlayWidth / 100.0f;
      height = width;
    }
    float graphicOverlayCx = graphicOverlayWidth / 2f;
    float graphicOverlayCy = graphicOverlayHeight / 2f;

    // For example, a 1000×2000 overlay in BARCODE mode gives an 800×700 box at (100, 650, 900,
    // 1350), while QR gives a 400×400 box at (300, 800, 700, 1200).
    RectF boxRect = new RectF(
        /*left=*/ graphicOverlayCx - (width / 2.0f),
        /*top=*/ graphicOverlayCy - (height / 2.0f),
        /*right=*/ graphicOverlayCx + (width / 2.0f),
        /*bottom=*/ graphicOverlayCy + (height / 2.0f));
    return boxRect;
  }

}
