/*
 * Lets a list row react when touch handling selects it and when it is later cleared.
 */
package com.dallevik.entretiempos.util.helper;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
