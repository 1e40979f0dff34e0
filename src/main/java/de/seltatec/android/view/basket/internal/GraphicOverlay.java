package de.seltatec.android.view.basket.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * View laid over the camera preview that draws graphics given in camera image coordinates. The image is scaled
 * to fill the view and centred (as the preview shows it), mirrored for the front camera.
 */
public class GraphicOverlay extends View {

  private final Object lock = new Object();
  private final List<Graphic> graphics = new ArrayList<>();
  private final Matrix transformationMatrix = new Matrix();

  private int imageWidth;
  private int imageHeight;
  private boolean isImageFlipped;
  private float scaleFactor = 1.0f;
  private float offsetX;
  private float offsetY;

  /** A graphic drawn on the overlay; subclasses draw in view coordinates using the translate methods. */
  public abstract static class Graphic {
    private final GraphicOverlay overlay;

    public Graphic(GraphicOverlay overlay) {
      this.overlay = overlay;
    }

    public abstract void draw(Canvas canvas);

    /** Image x coordinate to view x coordinate. */
    public float translateX(float x) {
      return overlay.translateX(x);
    }

    /** Image y coordinate to view y coordinate. */
    public float translateY(float y) {
      return overlay.translateY(y);
    }

    /** Matrix that maps the image onto the view. */
    public Matrix getTransformationMatrix() {
      return overlay.getTransformationMatrix();
    }
  }

  public GraphicOverlay(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void clear() {
    synchronized (lock) {
      graphics.clear();
    }
    postInvalidate();
  }

  public void add(Graphic graphic) {
    synchronized (lock) {
      graphics.add(graphic);
    }
  }

  /** Size of the camera images, upright, and whether they are mirrored (front camera). */
  public void setImageSourceInfo(int imageWidth, int imageHeight, boolean isFlipped) {
    synchronized (lock) {
      this.imageWidth = imageWidth;
      this.imageHeight = imageHeight;
      this.isImageFlipped = isFlipped;
    }
    postInvalidate();
  }

  /** Rectangle in image coordinates to view coordinates. */
  public RectF translateRect(Rect rect) {
    RectF result = new RectF(translateX(rect.left), translateY(rect.top), translateX(rect.right), translateY(rect.bottom));
    result.sort();
    return result;
  }

  float translateX(float x) {
    updateTransformation();
    float viewX = x * scaleFactor - offsetX;
    return isImageFlipped ? getWidth() - viewX : viewX;
  }

  float translateY(float y) {
    updateTransformation();
    return y * scaleFactor - offsetY;
  }

  Matrix getTransformationMatrix() {
    updateTransformation();
    return transformationMatrix;
  }

  private void updateTransformation() {
    synchronized (lock) {
      if (imageWidth <= 0 || imageHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
        return;
      }
      scaleFactor = Math.max((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
      offsetX = (imageWidth * scaleFactor - getWidth()) / 2;
      offsetY = (imageHeight * scaleFactor - getHeight()) / 2;
      transformationMatrix.reset();
      transformationMatrix.setScale(scaleFactor, scaleFactor);
      transformationMatrix.postTranslate(-offsetX, -offsetY);
      if (isImageFlipped) {
        transformationMatrix.postScale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
      }
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    synchronized (lock) {
      for (Graphic graphic : graphics) {
        graphic.draw(canvas);
      }
    }
  }
}
