package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart 2.1.x's LineData (the library is not served by any registry here):
 * the x axis labels (one per x index) and the lines drawn over them.
 */
public class LineData {

    private String[] mXVals;
    private List<LineDataSet> mDataSets;

    public LineData(String[] xVals, List<LineDataSet> dataSets) {
        mXVals = xVals != null ? xVals : new String[0];
        mDataSets = dataSets != null ? dataSets : new ArrayList<LineDataSet>();
    }

    public String[] getXVals() {
        return mXVals;
    }

    public List<LineDataSet> getDataSets() {
        return mDataSets;
    }
}
