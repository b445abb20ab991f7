/*
 * Plain stand-in for the chart library (com.rentavan.charts): the scale from pixels to GL units
 * of a chart surface, with the screen density. This stand-in draws with Canvas (see w), so it
 * keeps nothing.
 */
package com.rentavan.charts;

import android.util.DisplayMetrics;

final class ai {

    void a(float scaleX, float scaleY, DisplayMetrics metrics) {
    }

    /** Forgets the surface's scale when the surface goes. */
    void e() {
    }
}
