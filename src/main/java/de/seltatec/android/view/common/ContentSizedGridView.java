/*
 * Lets a GridView lay out all its rows at full height, so that the enclosing view does the
 * scrolling and the grid does not.
 */
package de.seltatec.android.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView as high as its content, to sit inside a ScrollView.
 */
public class ContentSizedGridView extends GridView {

    public ContentSizedGridView(Context context) {
        super(context);
    }

    public ContentSizedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Given AT_MOST and a very large size, GridView adds up the heights of all its rows
        // instead of filling the parent. Integer.MAX_VALUE >> 2 keeps that size inside the bits a
        // MeasureSpec has for it.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
