/*
 * Adds a fixed gap, read once from a dimension resource, after every item of a RecyclerView.
 */
package de.seltatec.android.view.common.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Space right of each item of a horizontal list.
 */
public class ItemRightOffsetDecoration extends RecyclerView.ItemDecoration {

    private final int offset;

    public ItemRightOffsetDecoration(Context context, @DimenRes int offsetId) {
        // The dimension is converted to whole pixels once, at construction.
        offset = context.getResources().getDimensionPixelSize(offsetId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the right side is set, so the last item gets the gap too, and the other sides stay
        // 0.
        outRect.right = offset;
    }
}
