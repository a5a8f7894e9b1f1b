package com.dallevik.entretiempos.ui.component;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * LinearLayoutManager for lists placed inside a scrolling page: a RecyclerView with wrap_content
 * measures all its rows (LinearLayoutManager's auto-measure), so it grows with its number of rows
 * instead of scrolling on its own.
 */
public class DynamicLinearLayoutManager extends LinearLayoutManager {

    public DynamicLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
