/*
 * Plain stand-in for the chart library (com.rentavan.charts): the entry animation of a series.
 * This stand-in draws series at once; it keeps the duration only.
 */
package com.rentavan.charts;

public class SeriesAnimation {

    private float duration;

    public void setDuration(float seconds) {
        duration = seconds;
    }
}
