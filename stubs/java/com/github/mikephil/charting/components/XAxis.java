package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 2.1.x's XAxis (the library is not served by any registry here): the
 * axis of the x labels, drawn above or below the chart.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }
}
