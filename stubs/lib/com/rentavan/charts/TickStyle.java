/*
 * Plain stand-in for the chart library (com.rentavan.charts): how an axis draws its ticks and
 * labels. Text sizes are in sp. This stand-in draws no minor ticks.
 */
package com.rentavan.charts;

import android.graphics.Color;

public class TickStyle {

    int labelColor = Color.GRAY;
    float labelTextSize = 10f;
    boolean majorTicksShown = true;
    boolean labelsShown = true;

    public void setLabelColor(int color) {
        labelColor = color;
    }

    public void setLabelTextSize(float size) {
        labelTextSize = size;
    }

    public void setMajorTicksShown(boolean shown) {
        majorTicksShown = shown;
    }

    public void setMinorTicksShown(boolean shown) {
    }

    public void setLabelsShown(boolean shown) {
        labelsShown = shown;
    }
}
