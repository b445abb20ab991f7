/*
 * Plain stand-in for the chart library (com.rentavan.charts): a series drawn as a line.
 */
package com.rentavan.charts;

public class LineSeries extends Series<LineSeriesStyle> {

    public LineSeries() {
        super(new LineSeriesStyle(), new LineSeriesStyle());
    }
}
