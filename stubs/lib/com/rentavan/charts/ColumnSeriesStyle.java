/*
 * Plain stand-in for the chart library (com.rentavan.charts): fill and outline of columns (width
 * in dp).
 */
package com.rentavan.charts;

import android.graphics.Color;

public class ColumnSeriesStyle extends SeriesStyle {

    int areaColor = Color.GRAY;
    int lineColor = Color.GRAY;
    float lineWidth = 0f;

    public void setFillStyle(FillStyle fillStyle) {
    }

    public void setAreaColor(int color) {
        areaColor = color;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }
}
