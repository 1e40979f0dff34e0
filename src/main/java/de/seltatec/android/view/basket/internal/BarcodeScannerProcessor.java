/*
 * Runs ML Kit barcode detection on camera frames and reports the first readable barcode whose
 * on-screen box covers the overlay centre. The constructor picks the detector's formats from the
 * scanning mode. The base class calls detectInImage for each frame and then onSuccess or onFailure
 * with the result. onSuccess redraws the scanning box, checks the barcodes in list order and
 * passes only one raw value to the receiver. stop() closes the detector after the base class
 * stops.
 */
package de.seltatec.android.view.basket.internal;

import android.content.Context;
import android.graphics.RectF;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

/** Barcode processor that reports the barcode lying in the centre of the overlay. */
public class BarcodeScannerProcessor extends VisionProcessorBase<List<Barcode>> {

  private final BarcodeScanner detector;

  public enum ScanningMode {
    BARCODE, QR;
  }

  private final ScanningMode scanningMode;

  private ExchangeScannedData scanDataReceiver;

  public BarcodeScannerProcessor(Context context, ExchangeScannedData scanDataReceiver, ScanningMode scanningMode) {
    super(context);
    this.scanningMode=scanningMode;

    // The detected barcode formats depend on the scanning mode.
    BarcodeScannerOptions options;
    // BARCODE mode limits detection to the linear and stacked formats listed here; any other mode,
    // which is only QR, detects QR codes alone.
    if(scanningMode==ScanningMode.BARCODE) {
      options = new BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_AZTEC, Barcode.FORMAT_CODABAR, Barcode.FORMAT_CODE_39, Barcode.FORMAT_CODE_93, Barcode.FORMAT_CODE_128, Barcode.FORMAT_EAN_8, Barcode.FORMAT_EAN_13, Barcode.FORMAT_ITF, Barcode.FORMAT_PDF417, Barcode.FORMAT_UPC_A, Barcode.FORMAT_UPC_E).build();
    }else{
      options = new BarcodeScannerOptions.Builder()
          .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
          .build();
    }

    detector = BarcodeScanning.getClient(options);

    this.scanDataReceiver=scanDataReceiver;
  }

  @Override
  public void stop() {
    super.stop();
    detector.close();
  }

  @Override
  protected Task<List<Barcode>> detectInImage(InputImage image) {
    return detector.process(image);
  }

  @Override
  protected void onSuccess(List<Barcode> barcodes, GraphicOverlay graphicOverlay) {
    // The overlay is cleared and the scanning box re-added on every result, including empty ones,
    // so the guide box stays visible while nothing is found.
    graphicOverlay.clear();
    graphicOverlay.add(new ScanningBoxGraphic(graphicOverlay, scanningMode));
    if(barcodes.isEmpty()){
      return;
    }

    Barcode barcodeInCenter=null;
    for(int i=0;i<barcodes.size();i++){
      Barcode barcode =barcodes.get(i);
      if(barcode == null){
        continue;
      }
      // Barcodes without a decoded value are skipped, so an unreadable code covering the centre
      // cannot be reported in place of a later readable one.
      if(barcode.getRawValue()==null || barcode.getRawValue().isEmpty()){
        continue;
      }

      // The bounding box is in image coordinates, so it is mapped into overlay coordinates before
      // being compared with the overlay's own centre point.
      RectF boxRect= graphicOverlay.translateRect(barcode.getBoundingBox());
      float boxCx = graphicOverlay.getWidth() / 2f;
      float boxCy = graphicOverlay.getHeight() / 2f;

      // Only the first matching barcode in list order is reported, and the loop stops there; one
      // that does not cover the centre is never reported.
      if (boxRect.contains(boxCx, boxCy)) {
        barcodeInCenter=barcode;
        break;
      }
    }

    if(barcodeInCenter!=null){
      scanDataReceiver.handleScannedData(barcodeInCenter.getRawValue());
    }
  }

  @Override
  protected void onFailure(Exception e) {
    Log.e("BarcodeProcessor", "Barcode detection failed " + e);
  }
}
