/*
 * Plain stand-in for the chart library (com.rentavan.charts): slice colours (slice i takes colour
 * i) and the rotation, in radians, of a pie. Pies are drawn flat, without crust or radial effect.
 */
package com.rentavan.charts;

public class PieSeriesStyle extends SeriesStyle {

    int[] flavorColors = new int[0];
    float initialRotation;

    public void setRadialEffect(PieDonutSeries.RadialEffect effect) {
    }

    public void setCrustShown(boolean shown) {
    }

    public void setInitialRotation(float radians) {
        initialRotation = radians;
    }

    public void setFlavorColors(int[] colors) {
        flavorColors = colors;
    }
}
