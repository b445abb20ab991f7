/*
 * Plain stand-in for the chart library (com.rentavan.charts): tick mark settings. This stand-in
 * draws every tick inside the shown range, whatever the clipping mode.
 */
package com.rentavan.charts;

public class TickMark {

    public enum ClippingMode {
        TICKS_AND_LABELS_PERSIST, NEITHER_PERSIST
    }
}
