/*
 * Plain stand-in for the chart library (com.rentavan.charts): base of the series styles. Fills are
 * always flat here.
 */
package com.rentavan.charts;

public abstract class SeriesStyle {

    public enum FillStyle {
        FLAT
    }
}
