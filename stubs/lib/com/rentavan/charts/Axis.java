/*
 * Plain stand-in for the chart library (com.rentavan.charts): an axis of a chart, T being its
 * value type and U the type of its steps and padding. Values are placed on the axis as numbers
 * (milliseconds for dates). This stand-in neither zooms nor pans.
 */
package com.rentavan.charts;

import java.text.Format;
import java.util.ArrayList;
import java.util.List;

public abstract class Axis<T, U> {

    private final AxisStyle style = new AxisStyle();
    private List<T> majorTickMarkValues;
    U majorTickFrequency;
    U rangePaddingHigh;
    Format labelFormat;
    /** The chart this axis is set on, or null. */
    w chart;

    public AxisStyle getStyle() {
        return style;
    }

    public void enableGesturePanning(boolean enable) {
    }

    public void enableMomentumPanning(boolean enable) {
    }

    public void enableGestureZooming(boolean enable) {
    }

    /** What the axis shows now: its data and ticks, with the high padding; span 0 when it has none. */
    public Range<T> getCurrentDisplayedRange() {
        if (chart == null) {
            return new Range<>(0, 0);
        }
        double[] extent = chart.extent(this);
        return new Range<>(extent[0], extent[1]);
    }

    /** Major ticks go at these values instead of evenly spaced ones; null clears them. */
    public void setMajorTickMarkValues(List<T> values) {
        majorTickMarkValues = values;
    }

    public void setTickMarkClippingModeHigh(TickMark.ClippingMode mode) {
    }

    public void setTickMarkClippingModeLow(TickMark.ClippingMode mode) {
    }

    /** Room added above the highest value. */
    public void setRangePaddingHigh(U padding) {
        rangePaddingHigh = padding;
    }

    public void setMajorTickFrequency(U frequency) {
        majorTickFrequency = frequency;
    }

    public void setMinorTickFrequency(U frequency) {
    }

    public void setLabelFormat(Format format) {
        labelFormat = format;
    }

    /** A value of this axis as a number. */
    abstract double toNumber(Object value);

    /** The label of a number on this axis. */
    abstract String label(double number);

    /** Ticks at the major frequency, or null when the axis has no usable frequency. */
    List<Double> ticksAtFrequency(double minimum, double maximum) {
        return null;
    }

    /** The set tick values (as numbers), for the range to include them. */
    List<Double> tickValues() {
        List<Double> values = new ArrayList<>();
        if (majorTickMarkValues != null) {
            for (T value : majorTickMarkValues) {
                if (value != null) {
                    values.add(toNumber(value));
                }
            }
        }
        return values;
    }

    /** The major ticks between minimum and maximum: the set values, the frequency, or five even steps. */
    List<Double> ticks(double minimum, double maximum) {
        List<Double> ticks = new ArrayList<>();
        if (majorTickMarkValues != null) {
            for (double value : tickValues()) {
                if (value >= minimum && value <= maximum) {
                    ticks.add(value);
                }
            }
            return ticks;
        }
        List<Double> stepped = ticksAtFrequency(minimum, maximum);
        if (stepped != null) {
            return stepped;
        }
        for (int i = 0; i <= 4; i++) {
            ticks.add(minimum + (maximum - minimum) * i / 4);
        }
        return ticks;
    }
}
