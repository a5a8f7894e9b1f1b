package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 2.1.x's AxisBase (the library is not served by any registry here):
 * whether an axis draws its line and its grid lines.
 */
public abstract class AxisBase extends ComponentBase {

    private boolean mDrawGridLines = true;
    private boolean mDrawAxisLine = true;

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }
}
