/*
 * Plain stand-in for the chart library (com.rentavan.charts): a series drawn as columns. Series
 * with the same stack id pile up in one column; a series without one stands beside the others.
 */
package com.rentavan.charts;

public class ColumnSeries extends Series<ColumnSeriesStyle> {

    private Integer stackId;

    public ColumnSeries() {
        super(new ColumnSeriesStyle(), new ColumnSeriesStyle());
    }

    public void setStackId(Integer stackId) {
        this.stackId = stackId;
    }

    Integer getStackId() {
        return stackId;
    }
}
