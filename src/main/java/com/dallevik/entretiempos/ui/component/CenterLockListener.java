package com.dallevik.entretiempos.ui.component;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Scroll listener of the card line. When a scroll settles, the item nearest the centre pivot (in
 * the parent's coordinates) is scrolled to the centre. While scrolling, the listener hears the
 * parent's top and the top of the item nearest the pivot.
 */
public class CenterLockListener extends RecyclerView.OnScrollListener {

    private int mCenterPivot;
    private ICenterLockListenerScrollEvents mScrollEventsListener;

    public CenterLockListener(int centerPivot, ICenterLockListenerScrollEvents scrollEventsListener) {
        mCenterPivot = centerPivot;
        mScrollEventsListener = scrollEventsListener;
    }

    public void setmCenterPivot(int centerPivot) {
        mCenterPivot = centerPivot;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            View child = getCenterChild(recyclerView);
            if (child != null) {
                int offset = recyclerView.getLeft() + (child.getLeft() + child.getRight()) / 2 - mCenterPivot;
                if (offset != 0) {
                    recyclerView.smoothScrollBy(offset, 0);
                }
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        View child = getCenterChild(recyclerView);
        if (mScrollEventsListener != null && child != null) {
            mScrollEventsListener.onScroll(recyclerView.getTop(), child.getTop());
        }
    }

    private View getCenterChild(RecyclerView recyclerView) {
        View centerChild = null;
        int minDistance = Integer.MAX_VALUE;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int distance = Math.abs(recyclerView.getLeft() + (child.getLeft() + child.getRight()) / 2 - mCenterPivot);
            if (distance < minDistance) {
                minDistance = distance;
                centerChild = child;
            }
        }
        return centerChild;
    }
}
