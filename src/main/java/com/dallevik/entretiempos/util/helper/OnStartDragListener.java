package com.dallevik.entretiempos.util.helper;

import android.support.v7.widget.RecyclerView;

/**
 * Callback to begin dragging a card view holder.
 */
public interface OnStartDragListener {
    // evento para comenzar el dragging de la carta del recyclerview
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
