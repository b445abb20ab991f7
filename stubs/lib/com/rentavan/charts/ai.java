/*
 * Plain stand-in for the chart library (com.rentavan.charts): the scale from pixels to GL units
 * of a chart surface, with the screen density.
 */
package com.rentavan.charts;

import android.util.DisplayMetrics;

final class ai {

    private float scaleX;
    private float scaleY;
    private float density;

    void a(float scaleX, float scaleY, DisplayMetrics metrics) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.density = metrics.density;
    }

    /** Forgets the surface's scale when the surface goes. */
    void e() {
        scaleX = 0;
        scaleY = 0;
        density = 0;
    }
}
