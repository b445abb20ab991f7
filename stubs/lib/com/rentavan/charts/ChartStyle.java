/*
 * Plain stand-in for the chart library (com.rentavan.charts): the colours behind the chart and
 * behind its plot area. 0 (transparent) is allowed.
 */
package com.rentavan.charts;

import android.graphics.Color;

public class ChartStyle {

    int backgroundColor = Color.TRANSPARENT;
    int plotAreaBackgroundColor = Color.TRANSPARENT;

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setPlotAreaBackgroundColor(int color) {
        plotAreaBackgroundColor = color;
    }
}
