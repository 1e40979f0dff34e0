// Stand-in for VectorMaster (com.sdsmdg.harjot:vectormaster, not served here): one <path> of a vector drawable,
// whose colours can be changed before drawing.
package com.sdsmdg.harjot.vectormaster.models;

import android.graphics.Path;

public class PathModel {

    private final Path path;
    private int fillColor;
    private int strokeColor;
    private final float strokeWidth;
    private final float fillAlpha;
    private final float strokeAlpha;

    /** Colours are ARGB, alphas 0..1, the path in viewport units. */
    public PathModel(Path path, int fillColor, int strokeColor, float strokeWidth, float fillAlpha, float strokeAlpha) {
        this.path = path;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        this.fillAlpha = fillAlpha;
        this.strokeAlpha = strokeAlpha;
    }

    public Path getPath() {
        return path;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public float getFillAlpha() {
        return fillAlpha;
    }

    public float getStrokeAlpha() {
        return strokeAlpha;
    }
}
