// Stand-in for VectorMaster (com.sdsmdg.harjot:vectormaster, not served here): reads a vector drawable
// resource, keeps its named paths as PathModels whose colours can be changed, and draws them.
// Supports <vector>, <group> transforms and <path> with solid colours; gradients and clip-paths are not drawn.
package com.sdsmdg.harjot.vectormaster;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.PathParser;

import com.sdsmdg.harjot.vectormaster.models.PathModel;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VectorMasterDrawable extends Drawable {

    /** The attributes read, sorted as obtainStyledAttributes wants them. */
    private static final int[] ATTRS = sorted(android.R.attr.name, android.R.attr.width, android.R.attr.height,
            android.R.attr.viewportWidth, android.R.attr.viewportHeight, android.R.attr.pathData,
            android.R.attr.fillColor, android.R.attr.strokeColor, android.R.attr.strokeWidth,
            android.R.attr.fillAlpha, android.R.attr.strokeAlpha, android.R.attr.fillType,
            android.R.attr.translateX, android.R.attr.translateY, android.R.attr.scaleX, android.R.attr.scaleY,
            android.R.attr.rotation, android.R.attr.pivotX, android.R.attr.pivotY);

    private final List<PathModel> paths = new ArrayList<>();
    private final Map<String, PathModel> pathsByName = new HashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int width;
    private int height;
    private float viewportWidth;
    private float viewportHeight;
    private int alpha = 255;

    public VectorMasterDrawable(Context context, int resID) {
        try (XmlResourceParser parser = context.getResources().getXml(resID)) {
            Deque<Matrix> groups = new ArrayDeque<>();
            groups.push(new Matrix());
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    TypedArray a = context.obtainStyledAttributes(parser, ATTRS);
                    switch (parser.getName()) {
                        case "vector":
                            width = (int) a.getDimension(index(android.R.attr.width), 0);
                            height = (int) a.getDimension(index(android.R.attr.height), 0);
                            viewportWidth = a.getFloat(index(android.R.attr.viewportWidth), width);
                            viewportHeight = a.getFloat(index(android.R.attr.viewportHeight), height);
                            break;
                        case "group":
                            groups.push(groupMatrix(a, groups.peek()));
                            break;
                        case "path":
                            addPath(a, groups.peek());
                            break;
                    }
                    a.recycle();
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals("group")) {
                    groups.pop();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("cannot read vector drawable " + resID, e);
        }
    }

    /** The path with this android:name, or null. */
    public PathModel getPathModelByName(String name) {
        return pathsByName.get(name);
    }

    /**
     * Line cap, line join, miter limit and trim-path attributes are never read, so strokes keep
     * the Paint defaults, unlike VectorMaster, whose PathModel keeps these values.
     */
    private void addPath(TypedArray a, Matrix group) {
        Path path = PathParser.createPathFromPathData(a.getString(index(android.R.attr.pathData)));
        if (a.getInt(index(android.R.attr.fillType), 0) == 1) {
            path.setFillType(Path.FillType.EVEN_ODD);
        }
        // Group transforms are applied to the path once, here, so no later change can move a
        // group, unlike VectorMaster, whose groups stay models that can be found by name and
        // transformed.
        path.transform(group);
        PathModel model = new PathModel(path,
                a.getColor(index(android.R.attr.fillColor), Color.TRANSPARENT),
                a.getColor(index(android.R.attr.strokeColor), Color.TRANSPARENT),
                a.getFloat(index(android.R.attr.strokeWidth), 0),
                a.getFloat(index(android.R.attr.fillAlpha), 1),
                a.getFloat(index(android.R.attr.strokeAlpha), 1));
        paths.add(model);
        String name = a.getString(index(android.R.attr.name));
        if (name != null) {
            pathsByName.put(name, model);
        }
    }

    /** The group's transform (scale and rotation about the pivot, then translation) within its parent. */
    private static Matrix groupMatrix(TypedArray a, Matrix parent) {
        float pivotX = a.getFloat(index(android.R.attr.pivotX), 0);
        float pivotY = a.getFloat(index(android.R.attr.pivotY), 0);
        Matrix matrix = new Matrix();
        matrix.postTranslate(-pivotX, -pivotY);
        matrix.postScale(a.getFloat(index(android.R.attr.scaleX), 1), a.getFloat(index(android.R.attr.scaleY), 1));
        matrix.postRotate(a.getFloat(index(android.R.attr.rotation), 0));
        matrix.postTranslate(a.getFloat(index(android.R.attr.translateX), 0) + pivotX,
                a.getFloat(index(android.R.attr.translateY), 0) + pivotY);
        matrix.postConcat(parent);
        return matrix;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale(bounds.width() / viewportWidth, bounds.height() / viewportHeight);
        for (PathModel model : paths) {
            drawPath(canvas, model.getPath(), Paint.Style.FILL, model.getFillColor(), model.getFillAlpha(), 0);
            drawPath(canvas, model.getPath(), Paint.Style.STROKE, model.getStrokeColor(), model.getStrokeAlpha(),
                    model.getStrokeWidth());
        }
        canvas.restore();
    }

    private void drawPath(Canvas canvas, Path path, Paint.Style style, int color, float pathAlpha, float strokeWidth) {
        if (Color.alpha(color) == 0 || (style == Paint.Style.STROKE && strokeWidth <= 0)) {
            return;
        }
        paint.setStyle(style);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        paint.setAlpha(Math.round(Color.alpha(color) * pathAlpha * alpha / 255f));
        canvas.drawPath(path, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private static int[] sorted(int... attrs) {
        Arrays.sort(attrs);
        return attrs;
    }

    private static int index(int attr) {
        return Arrays.binarySearch(ATTRS, attr);
    }
}
