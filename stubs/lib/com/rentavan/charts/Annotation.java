/*
 * Plain stand-in for the chart library (com.rentavan.charts): where a view sits over the chart.
 * The only view this stand-in places in front of the data is the crosshair tooltip.
 */
package com.rentavan.charts;

public class Annotation {

    public enum Position {
        IN_FRONT_OF_DATA
    }
}
