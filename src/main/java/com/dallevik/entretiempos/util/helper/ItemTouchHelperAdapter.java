/*
 * List operations driven by touch handling: moving and dismissing items by position, plus
 * inserting or updating an item with a start delay, a sound choice and rotation or translation
 * values.
 */
package com.dallevik.entretiempos.util.helper;

public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
    void onItemInserted(int position, Object item, long startDelay, boolean singleSound);
    void onItemUpdated(int position, Object item, float rotation,
                       float rotationBy, float translationX, float translationY);
}
