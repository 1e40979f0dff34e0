// Stand-in for Google ML Kit barcode scanning (not served here): a barcode detector. It decodes the luminance
// (Y plane) of the frame with ZXing core on its own thread, as ML Kit detects off the main thread.
package com.google.mlkit.vision.barcode;

import android.graphics.Point;
import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.google.zxing.qrcode.detector.FinderPattern;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BarcodeScanner implements Closeable {
    /** ML Kit formats and the ZXing formats they are decoded as. */
    private static final int[] FORMATS = {
            Barcode.FORMAT_CODE_128, Barcode.FORMAT_CODE_39, Barcode.FORMAT_CODE_93, Barcode.FORMAT_CODABAR,
            Barcode.FORMAT_DATA_MATRIX, Barcode.FORMAT_EAN_13, Barcode.FORMAT_EAN_8, Barcode.FORMAT_ITF,
            Barcode.FORMAT_QR_CODE, Barcode.FORMAT_UPC_A, Barcode.FORMAT_UPC_E, Barcode.FORMAT_PDF417,
            Barcode.FORMAT_AZTEC};
    private static final BarcodeFormat[] ZXING_FORMATS = {
            BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
            BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
            BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417,
            BarcodeFormat.AZTEC};

    private final List<BarcodeFormat> qrFormats = new ArrayList<>();
    private final List<BarcodeFormat> otherFormats = new ArrayList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "barcode-scanner");
        thread.setDaemon(true);
        return thread;
    });
    private volatile boolean closed;

    BarcodeScanner(int formats) {
        for (int i = 0; i < FORMATS.length; i++) {
            if (formats == Barcode.FORMAT_ALL_FORMATS || (formats & FORMATS[i]) != 0) {
                (ZXING_FORMATS[i] == BarcodeFormat.QR_CODE ? qrFormats : otherFormats).add(ZXING_FORMATS[i]);
            }
        }
    }

    /**
     * Only the Y plane of the frame's media Image is read. ML Kit also detects in images given as
     * bitmaps or byte arrays, and it decodes with its own models rather than ZXing, so which codes
     * are found can differ.
     */
    public Task<List<Barcode>> process(InputImage image) {
        if (closed) {
            return Tasks.forException(closedError());
        }
        TaskCompletionSource<List<Barcode>> source = new TaskCompletionSource<>();
        worker.execute(() -> {
            try {
                if (closed) {
                    // closed while this detection was queued: it ends without a result
                    source.setException(closedError());
                    return;
                }
                source.setResult(detect(image));
            } catch (RuntimeException e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    private static MlKitException closedError() {
        return new MlKitException("This detector is already closed", MlKitException.UNAVAILABLE);
    }

    @Override
    public void close() {
        closed = true;
        worker.shutdown();
    }

    private List<Barcode> detect(InputImage image) {
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(uprightLuminance(image)));
        List<Result> results = new ArrayList<>();
        try {
            if (!qrFormats.isEmpty()) {
                results.addAll(Arrays.asList(new QRCodeMultiReader().decodeMultiple(bitmap, hints(qrFormats))));
            }
        } catch (NotFoundException e) {
            // no QR code in this frame
        }
        try {
            if (!otherFormats.isEmpty()) {
                results.addAll(Arrays.asList(new GenericMultipleBarcodeReader(new MultiFormatReader())
                        .decodeMultiple(bitmap, hints(otherFormats))));
            }
        } catch (NotFoundException e) {
            // no other barcode in this frame
        }
        List<Barcode> barcodes = new ArrayList<>();
        for (Result result : results) {
            barcodes.add(new Barcode(result.getText(), mlKitFormat(result.getBarcodeFormat()), corners(result, bitmap)));
        }
        return barcodes;
    }

    private static Map<DecodeHintType, Object> hints(List<BarcodeFormat> formats) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        return hints;
    }

    private static int mlKitFormat(BarcodeFormat format) {
        for (int i = 0; i < FORMATS.length; i++) {
            if (ZXING_FORMATS[i] == format) {
                return FORMATS[i];
            }
        }
        return Barcode.FORMAT_UNKNOWN;
    }

    /** The Y plane of the frame, turned by the image's rotation so that it is upright. */
    private static PlanarYUVLuminanceSource uprightLuminance(InputImage image) {
        Image frame = image.getMediaImage();
        Image.Plane plane = frame.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int width = frame.getWidth();
        int height = frame.getHeight();
        int rotation = image.getRotationDegrees();
        int uprightWidth = rotation == 90 || rotation == 270 ? height : width;
        int uprightHeight = rotation == 90 || rotation == 270 ? width : height;
        byte[] luminance = new byte[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int x = col;
                int y = row;
                if (rotation == 90) {
                    x = height - 1 - row;
                    y = col;
                } else if (rotation == 180) {
                    x = width - 1 - col;
                    y = height - 1 - row;
                } else if (rotation == 270) {
                    x = row;
                    y = width - 1 - col;
                }
                luminance[y * uprightWidth + x] = buffer.get(row * plane.getRowStride() + col * plane.getPixelStride());
            }
        }
        return new PlanarYUVLuminanceSource(luminance, uprightWidth, uprightHeight, 0, 0, uprightWidth, uprightHeight, false);
    }

    /** Corners of the whole symbol: ZXing gives finder pattern centres (QR) or the scanned row (1D). */
    private static Point[] corners(Result result, BinaryBitmap bitmap) {
        ResultPoint[] points = result.getResultPoints();
        if (result.getBarcodeFormat() == BarcodeFormat.QR_CODE && points.length >= 3
                && points[0] instanceof FinderPattern) {
            // bottom-left, top-left, top-right finder centres lie 3.5 modules inside the symbol's corners
            ResultPoint bl = points[0];
            ResultPoint tl = points[1];
            ResultPoint tr = points[2];
            // The finder centres are moved out by 3.5 module sizes along both sides of the symbol.
            // With a 4-pixel module, each corner moves 14 pixels along each side. This gives an
            // estimate, where ML Kit reports the corners it detects.
            float module = 3.5f * ((FinderPattern) tl).getEstimatedModuleSize();
            float ux = tr.getX() - tl.getX();
            float uy = tr.getY() - tl.getY();
            float ul = (float) Math.hypot(ux, uy);
            float vx = bl.getX() - tl.getX();
            float vy = bl.getY() - tl.getY();
            float vl = (float) Math.hypot(vx, vy);
            ux = ux / ul * module;
            uy = uy / ul * module;
            vx = vx / vl * module;
            vy = vy / vl * module;
            // The fourth centre is taken as the far corner of the parallelogram formed by the
            // other three. For example, tl (10,10), tr (90,10) and bl (10,90) give (90,90).
            float brx = tr.getX() + bl.getX() - tl.getX();
            float bry = tr.getY() + bl.getY() - tl.getY();
            return new Point[] {
                    point(tl.getX() - ux - vx, tl.getY() - uy - vy), point(tr.getX() + ux - vx, tr.getY() + uy - vy),
                    point(brx + ux + vx, bry + uy + vy), point(bl.getX() - ux + vx, bl.getY() - uy + vy)};
        }
        float left = Float.MAX_VALUE;
        float top = Float.MAX_VALUE;
        float right = -Float.MAX_VALUE;
        float bottom = -Float.MAX_VALUE;
        for (ResultPoint p : points) {
            left = Math.min(left, p.getX());
            top = Math.min(top, p.getY());
            right = Math.max(right, p.getX());
            bottom = Math.max(bottom, p.getY());
        }
        // A height under one pixel means all result points lie on one scanned row, as ZXing's 1D
        // readers report them.
        if (bottom - top < 1) {
            // a 1D code is found on one row: its bars reach up and down as far as the rows look alike
            int row = Math.round(top);
            int from = Math.round(left);
            int to = Math.round(right);
            int first = row;
            while (first > 0 && sameBars(bitmap, first, first - 1, from, to)) {
                first--;
            }
            int last = row;
            while (last < bitmap.getHeight() - 1 && sameBars(bitmap, last, last + 1, from, to)) {
                last++;
            }
            top = first;
            bottom = last;
        }
        return new Point[] {point(left, top), point(right, top), point(right, bottom), point(left, bottom)};
    }

    private static boolean sameBars(BinaryBitmap bitmap, int row, int otherRow, int from, int to) {
        try {
            BitArray a = bitmap.getBlackRow(row, null);
            BitArray b = bitmap.getBlackRow(otherRow, null);
            int differing = 0;
            for (int x = from; x <= to; x++) {
                if (a.get(x) != b.get(x)) {
                    differing++;
                }
            }
            // Two rows match while at most one pixel in five of the span differs. For a span of
            // 100 pixels, 20 differing pixels still match and 21 do not.
            return differing * 5 <= to - from + 1;
        } catch (NotFoundException e) {
            return false;
        }
    }

    private static Point point(float x, float y) {
        return new Point(Math.round(x), Math.round(y));
    }
}
