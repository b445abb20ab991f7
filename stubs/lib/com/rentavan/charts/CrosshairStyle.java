/*
 * Plain stand-in for the chart library (com.rentavan.charts): colours of the crosshair line and
 * of its tooltip; the line width is in pixels.
 */
package com.rentavan.charts;

import android.graphics.Color;

public class CrosshairStyle {

    int tooltipBorderColor = Color.GRAY;
    int tooltipBackgroundColor = Color.WHITE;
    int lineColor = Color.GRAY;
    float lineWidth = 2f;

    public void setTooltipBorderColor(int color) {
        tooltipBorderColor = color;
    }

    public void setTooltipBackgroundColor(int color) {
        tooltipBackgroundColor = color;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }
}
