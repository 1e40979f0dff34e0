/*
 * Works out the span count again at every layout pass from the current inner width, then lets
 * GridLayoutManager lay out the items with that count.
 */
package de.seltatec.android.view.common.layout;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid with as many columns as fit the given minimum column width, at least minSpanCount.
 */
public class VarColumnGridLayoutManager extends GridLayoutManager {

    private final int minColumnWidth;
    private final int minSpanCount;

    public VarColumnGridLayoutManager(Context context, int minColumnWidth, int minSpanCount) {
        // The grid starts with minSpanCount columns until the first layout with a known width.
        super(context, minSpanCount);
        this.minColumnWidth = minColumnWidth;
        this.minSpanCount = minSpanCount;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before the first layout the width is 0, and a minColumnWidth of 0 would divide by zero,
        // so in both cases the span count stays as it is.
        if (width > 0 && minColumnWidth > 0) {
            // For example, an inner width of 1000 px and a minColumnWidth of 300 give 3 columns.
            // An inner width of 500 px gives 1 column, which is raised to minSpanCount.
            int spanCount = Math.max(minSpanCount, width / minColumnWidth);
            if (spanCount != getSpanCount()) {
                setSpanCount(spanCount);
            }
        }
        super.onLayoutChildren(recycler, state);
    }
}
