package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 2.1.x's Legend (the library is not served by any registry here):
 * the colour and label of each labelled data set, drawn under the chart while enabled.
 */
public class Legend extends ComponentBase {
}
