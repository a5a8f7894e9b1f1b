/*
 * Callback that receives a parent's top and an item's top, both as ints, on a scroll.
 */
package com.dallevik.entretiempos.ui.component;

public interface ICenterLockListenerScrollEvents {

    void onScroll(int parentTop, int itemTop);
}
