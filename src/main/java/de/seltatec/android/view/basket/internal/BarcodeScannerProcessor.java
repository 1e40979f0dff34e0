package de.seltatec.android.view.basket.internal;

import android.content.Context;
import android.graphics.RectF;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.List;

import m9.c_2;
import m9.d_2;

/** Barcode processor that reports the barcode lying in the centre of the overlay. */
public class BarcodeScannerProcessor extends VisionProcessorBase<List<m9.a_2>> {

  private final m9.b_2 detector;

  public enum ScanningMode {
    BARCODE, QR;
  }

  private final ScanningMode scanningMode;

  private ExchangeScannedData scanDataReceiver;

  public BarcodeScannerProcessor(Context context, ExchangeScannedData scanDataReceiver, ScanningMode scanningMode) {
    super(context);
    this.scanningMode=scanningMode;

    // The detected barcode formats depend on the scanning mode.
    c_2 options;
    if(scanningMode==ScanningMode.BARCODE) {
      options = new c_2.a_2().b(4096, 8, 2, 4, 1, 64, 32, 128, 2048, 512, 1024).a();
    }else{
      options = new c_2.a_2()
          .b(256)
          .a();
    }

    detector = d_2.a(options);

    this.scanDataReceiver=scanDataReceiver;
  }

  @Override
  public void stop() {
    super.stop();
    detector.close();
  }

  @Override
  protected Task<List<m9.a_2>> detectInImage(o9.a_2 image) {
    return detector.l(image);
  }

  @Override
  protected void onSuccess(List<m9.a_2> barcodes, GraphicOverlay graphicOverlay) {
    graphicOverlay.clear();
    graphicOverlay.add(new ScanningBoxGraphic(graphicOverlay, scanningMode));
    if(barcodes.isEmpty()){
      return;
    }

    m9.a_2 barcodeInCenter=null;
    for(int i=0;i<barcodes.size();i++){
      m9.a_2 barcode =barcodes.get(i);
      if(barcode == null){
        continue;
      }
      if(barcode.c()==null || barcode.c().isEmpty()){
        continue;
      }

      RectF boxRect= graphicOverlay.translateRect(barcode.a());
      float boxCx = graphicOverlay.getWidth() / 2f;
      float boxCy = graphicOverlay.getHeight() / 2f;

      if (boxRect.contains(boxCx, boxCy)) {
        barcodeInCenter=barcode;
        break;
      }
    }

    if(barcodeInCenter!=null){
      scanDataReceiver.onBarcodeScanned(barcodeInCenter.c());
    }
  }

  @Override
  protected void onFailure(Exception e) {
    Log.e("BarcodeProcessor", "Barcode detection failed " + e);
  }
}
