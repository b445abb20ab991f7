/*
 * Plain stand-in for the chart library (com.rentavan.charts): a pie series.
 */
package com.rentavan.charts;

public class PieSeries extends PieDonutSeries<PieSeriesStyle> {

    public PieSeries() {
        super(new PieSeriesStyle(), new PieSeriesStyle());
    }
}
