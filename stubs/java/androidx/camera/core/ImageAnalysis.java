// Stand-in for CameraX (not served here): the image analysis use case of a stand-in camera device.
// While the camera runs for it, it shows the analyzer the picture named by the system property camera.frames
// (e.g. -Dcamera.frames=/path/barcode.png; no property, no frames) as YUV_420_888 frames, upright, one at a time:
// the next frame comes FRAME_INTERVAL_MS after the consumer closed the last one.
package androidx.camera.core;

import android.graphics.ImageFormat;
import android.media.Image;
import android.util.Log;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public final class ImageAnalysis extends UseCase {
    private static final long FRAME_INTERVAL_MS = 100;
    private static final ScheduledExecutorService CAMERA = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "camera");
        thread.setDaemon(true);
        return thread;
    });

    private Executor executor;
    private Analyzer analyzer;
    /** Changes whenever the camera starts or stops for this use case; frames of an older run are dropped. */
    private int run;

    private ImageAnalysis() {
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static final class Builder {
        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }

    public synchronized void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    @Override
    public void onStateAttached() {
        int thisRun;
        synchronized (this) {
            thisRun = ++run;
        }
        String path = System.getProperty("camera.frames");
        if (path != null) {
            CAMERA.execute(() -> {
                try {
                    BufferedImage picture = ImageIO.read(new File(path));
                    if (picture == null) {
                        throw new IOException("not a picture");
                    }
                    nextFrame(thisRun, new Picture(picture));
                } catch (IOException e) {
                    Log.e("ImageAnalysis", "camera.frames " + path + ": " + e);
                }
            });
        }
    }

    @Override
    public synchronized void onStateDetached() {
        run++;
    }

    private void nextFrame(int thisRun, Picture picture) {
        Executor executor;
        Analyzer analyzer;
        synchronized (this) {
            if (thisRun != run) {
                return;
            }
            executor = this.executor;
            analyzer = this.analyzer;
        }
        if (analyzer == null) {
            CAMERA.schedule(() -> nextFrame(thisRun, picture), FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS);
            return;
        }
        Frame frame = new Frame(picture,
                () -> CAMERA.schedule(() -> nextFrame(thisRun, picture), FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS));
        executor.execute(() -> analyzer.analyze(frame));
    }

    /** The picture as Y, U and V planes (BT.601 full range, chroma at half resolution). */
    private static final class Picture {
        final int width;
        final int height;
        final byte[] y;
        final byte[] u;
        final byte[] v;

        Picture(BufferedImage image) {
            width = image.getWidth();
            height = image.getHeight();
            int chromaWidth = (width + 1) / 2;
            y = new byte[width * height];
            u = new byte[chromaWidth * ((height + 1) / 2)];
            v = new byte[u.length];
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int rgb = image.getRGB(col, row);
                    int r = (rgb >> 16) & 0xff;
                    int g = (rgb >> 8) & 0xff;
                    int b = rgb & 0xff;
                    y[row * width + col] = (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
                    if (row % 2 == 0 && col % 2 == 0) {
                        int i = row / 2 * chromaWidth + col / 2;
                        u[i] = (byte) Math.round(128 - 0.168736 * r - 0.331264 * g + 0.5 * b);
                        v[i] = (byte) Math.round(128 + 0.5 * r - 0.418688 * g - 0.081312 * b);
                    }
                }
            }
        }
    }

    /** One frame: the ImageProxy and the android.media.Image behind it. */
    private static final class Frame implements ImageProxy {
        private final Picture picture;
        private final Runnable onClose;
        private final long timestamp = System.nanoTime();
        private boolean closed;

        Frame(Picture picture, Runnable onClose) {
            this.picture = picture;
            this.onClose = onClose;
        }

        @Override
        public void close() {
            synchronized (this) {
                if (closed) {
                    return;
                }
                closed = true;
            }
            onClose.run();
        }

        @Override
        public int getWidth() {
            return picture.width;
        }

        @Override
        public int getHeight() {
            return picture.height;
        }

        @Override
        public ImageInfo getImageInfo() {
            // In this stub the rotation is always 0. CameraX reports the rotation each frame needs
            // to be upright, which depends on the sensor and the display.
            return () -> 0;
        }

        @Override
        public Image getImage() {
            return new Image() {
                {
                    mIsImageValid = true;
                }

                @Override
                public int getFormat() {
                    return ImageFormat.YUV_420_888;
                }

                @Override
                public int getWidth() {
                    return picture.width;
                }

                @Override
                public int getHeight() {
                    return picture.height;
                }

                @Override
                public long getTimestamp() {
                    return timestamp;
                }

                public int getTransform() {
                    return 0;
                }

                public int getScalingMode() {
                    return 0;
                }

                @Override
                public Plane[] getPlanes() {
                    int chromaWidth = (picture.width + 1) / 2;
                    // Here each chroma plane is separate, with pixel stride 1. A YUV_420_888 frame
                    // from a camera may instead interleave U and V with pixel stride 2, so
                    // consumers must handle both layouts.
                    return new Plane[] {plane(picture.y, picture.width), plane(picture.u, chromaWidth),
                            plane(picture.v, chromaWidth)};
                }

                @Override
                public void close() {
                    Frame.this.close();
                }
            };
        }

        private static Image.Plane plane(byte[] data, int rowStride) {
            return new Image.Plane() {
                @Override
                public int getRowStride() {
                    return rowStride;
                }

                @Override
                public int getPixelStride() {
                    return 1;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return ByteBuffer.wrap(data).asReadOnlyBuffer();
                }
            };
        }
    }
}
