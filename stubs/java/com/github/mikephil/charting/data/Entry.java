package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart 2.1.x's Entry (the library is not served by any registry here):
 * one point of a data set, its value and its index on the x axis.
 */
public class Entry {

    private float mVal;
    private int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
