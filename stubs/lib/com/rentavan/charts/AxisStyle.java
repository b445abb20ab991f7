/*
 * Plain stand-in for the chart library (com.rentavan.charts): the style of an axis. The padding
 * between series sets is the part of each column slot left empty (0.2 = a fifth).
 */
package com.rentavan.charts;

public class AxisStyle {

    private final TickStyle tickStyle = new TickStyle();
    float interSeriesSetPadding = 0.2f;

    public TickStyle getTickStyle() {
        return tickStyle;
    }

    public void setInterSeriesSetPadding(float padding) {
        interSeriesSetPadding = padding;
    }
}
