// Stand-in for svg-android (com.larvalabs.svgandroid, not served here): a parsed SVG, drawn into a bitmap
// by AndroidSVG (com.caverock:androidsvg). Sizes are in dp.
package com.larvalabs.svgandroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class SVG {

    private final com.caverock.androidsvg.SVG svg;
    /** The document's own size: its width and height, else those of its viewBox. */
    private final float width;
    private final float height;

    SVG(com.caverock.androidsvg.SVG svg) {
        this.svg = svg;
        RectF viewBox = svg.getDocumentViewBox();
        width = svg.getDocumentWidth() > 0 ? svg.getDocumentWidth() : viewBox.width();
        height = svg.getDocumentHeight() > 0 ? svg.getDocumentHeight() : viewBox.height();
        if (viewBox == null) {
            // without a viewBox AndroidSVG would not scale the document to the bitmap
            svg.setDocumentViewBox(0, 0, width, height);
        }
    }

    /** The picture at the document's own size taken as dp. */
    public Drawable createDrawable(Context context) {
        return render(context, width, height);
    }

    /** The picture fitted, keeping its aspect ratio, into a square of sizeDp. */
    public Drawable createDrawable(Context context, int sizeDp) {
        return render(context, sizeDp, sizeDp);
    }

    private Drawable render(Context context, float widthDp, float heightDp) {
        float density = context.getResources().getDisplayMetrics().density;
        int widthPx = Math.max(1, Math.round(widthDp * density));
        int heightPx = Math.max(1, Math.round(heightDp * density));
        svg.setDocumentWidth(widthPx);
        svg.setDocumentHeight(heightPx);
        Bitmap bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
        bitmap.setDensity(context.getResources().getDisplayMetrics().densityDpi);
        svg.renderToCanvas(new Canvas(bitmap));
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
