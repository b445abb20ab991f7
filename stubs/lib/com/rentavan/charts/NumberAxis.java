/*
 * Plain stand-in for the chart library (com.rentavan.charts): an axis of numbers.
 */
package com.rentavan.charts;

import java.text.DecimalFormat;

public class NumberAxis extends Axis<Double, Double> {

    @Override
    double toNumber(Object value) {
        return ((Number) value).doubleValue();
    }

    @Override
    String label(double number) {
        return labelFormat != null ? labelFormat.format(number) : new DecimalFormat("#.##").format(number);
    }
}
