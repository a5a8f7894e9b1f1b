package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 2.1.x's YAxis (the library is not served by any registry here): a
 * value axis at one side of the chart and how many labels it shows. Without a forced count the
 * chart rounds the steps between labels.
 */
public class YAxis extends AxisBase {

    /** The side a data set's values are read against. */
    public enum AxisDependency {
        LEFT, RIGHT
    }

    private AxisDependency mSide;
    private int mLabelCount = 6;
    private boolean mForceLabels = false;

    public YAxis(AxisDependency side) {
        mSide = side;
    }

    public AxisDependency getAxisDependency() {
        return mSide;
    }

    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, count);
        mForceLabels = force;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public boolean isForceLabelsEnabled() {
        return mForceLabels;
    }
}
