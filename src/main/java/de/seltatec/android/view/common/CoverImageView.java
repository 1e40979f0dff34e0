/*
 * Measures as usual, then, once a ratio above zero is set, replaces the measured height with the
 * measured width times that ratio.
 */
package de.seltatec.android.view.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Cover image whose height follows its width by a fixed ratio.
 */
public class CoverImageView extends AppCompatImageView {

    /**
     * A value of 0, or any negative value, leaves the normal measurement in place.
     */
    private float imageRatio = 0;

    public CoverImageView(Context context) {
        super(context);
    }

    public CoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** height per width */
    public void setImageRatio(float imageRatio) {
        this.imageRatio = imageRatio;
        // requestLayout makes the new ratio take effect at the next measure.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (imageRatio > 0) {
            int width = getMeasuredWidth();
            // For example, a width of 300 and a ratio of 1.5 give a height of 450. The parent's
            // height limit is ignored here.
            setMeasuredDimension(width, Math.round(width * imageRatio));
        }
    }
}
