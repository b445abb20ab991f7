/*
 * Plain stand-in for the chart library (com.rentavan.charts): what the view q and its gesture
 * helpers reach of a chart: the chart, its legend (none here) and the layer of views in front of
 * its data (the crosshair tooltip).
 */
package com.rentavan.charts;

final class ay {

    /** The chart gestures are reported for. */
    final w a;
    /** The legend; this stand-in draws none, so it stays null. */
    bc h;
    final bd l;

    ay(w chart) {
        a = chart;
        l = new bd(chart);
    }
}
