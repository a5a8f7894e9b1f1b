/*
 * Adds horizontal gaps around RecyclerView rows by filling the left and right offsets that
 * getItemOffsets returns. The gap width is read once, in the constructor, from a dimension
 * resource. Two flags decide whether the first row also gets a leading gap and whether the last
 * row gets a trailing one.
 */
package com.dallevik.entretiempos.ui.component;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Horizontal space between the items of a list, and optionally before the first item and after
 * the last one.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;
    private final boolean mShowFirstSpace;
    private final boolean mShowLastSpace;

    public SpaceItemDecoration(Context context, @DimenRes int spaceDimen, boolean showFirstSpace, boolean showLastSpace) {
        // getDimensionPixelOffset truncates the dimension to whole pixels, and that one value is
        // used for every offset.
        mSpace = context.getResources().getDimensionPixelOffset(spaceDimen);
        mShowFirstSpace = showFirstSpace;
        mShowLastSpace = showLastSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view being removed, or not yet bound, has no adapter position, so it keeps zero
        // offsets.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (position == 0 && mShowFirstSpace) {
            outRect.left = mSpace;
        }
        // Every row but the last gets a right gap. With 3 items, positions 0 and 1 always get one,
        // and position 2 gets one only when mShowLastSpace is set.
        if (position < state.getItemCount() - 1 || mShowLastSpace) {
            outRect.right = mSpace;
        }
    }
}
