/*
 * Plain stand-in for the chart library (com.rentavan.charts): the span an axis shows, in axis
 * units (milliseconds on a date axis).
 */
package com.rentavan.charts;

public class Range<T> {

    private final double minimum;
    private final double maximum;

    Range(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public double getSpan() {
        return maximum - minimum;
    }
}
