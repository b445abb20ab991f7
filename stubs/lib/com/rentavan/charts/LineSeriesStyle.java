/*
 * Plain stand-in for the chart library (com.rentavan.charts): colour and width (in dp) of a line.
 */
package com.rentavan.charts;

import android.graphics.Color;

public class LineSeriesStyle extends SeriesStyle {

    int lineColor = Color.GRAY;
    float lineWidth = 1f;

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }
}
