/*
 * Reserves a band below every item and draws over the list, centred in that band, one line per
 * adapter item. The line of the item that the LinearLayoutManager reports as first visible is
 * white, and the others are translucent white.
 */
package de.seltatec.android.view.common.recyclerview;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Page indicator below a paged horizontal list: one short line per item, the current one highlighted.
 */
public class LinePagerIndicatorDecoration extends RecyclerView.ItemDecoration {

    private static final int COLOR_ACTIVE = 0xFFFFFFFF;
    private static final int COLOR_INACTIVE = 0x66FFFFFF;

    /**
     * The system display density converts the dp sizes below to pixels, independent of the
     * activity's own resources.
     */
    private final float density = Resources.getSystem().getDisplayMetrics().density;
    private final int indicatorHeight = (int) (16 * density);
    private final float lineWidth = 16 * density;
    private final float linePadding = 4 * density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LinePagerIndicatorDecoration() {
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(2 * density);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // With no adapter, or with fewer than two items, no lines are drawn, but getItemOffsets
        // still reserves the band.
        if (adapter == null || adapter.getItemCount() < 2) {
            return;
        }
        int itemCount = adapter.getItemCount();
        // For example, at density 2 the lines are 32 px wide with 8 px gaps, so 3 items span 3×32
        // + 2×8 = 112 px. Drawing starts at (width − 112) / 2 to centre them.
        float totalWidth = lineWidth * itemCount + linePadding * (itemCount - 1);
        float startX = (parent.getWidth() - totalWidth) / 2f;
        // The lines sit in the middle of the bottom band reserved by getItemOffsets.
        float y = parent.getHeight() - indicatorHeight / 2f;

        // With any other layout manager, no line is highlighted.
        int active = RecyclerView.NO_POSITION;
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            // During a swipe no item may be fully visible, so the first partly visible item is
            // taken instead.
            active = ((LinearLayoutManager) parent.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            if (active == RecyclerView.NO_POSITION) {
                active = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
            }
        }

        for (int i = 0; i < itemCount; i++) {
            float x = startX + i * (lineWidth + linePadding);
            paint.setColor(i == active ? COLOR_ACTIVE : COLOR_INACTIVE);
            canvas.drawLine(x, y, x + lineWidth, y, paint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item gets indicatorHeight of space below it, so the lines do not cover item
        // content.
        outRect.bottom = indicatorHeight;
    }
}
