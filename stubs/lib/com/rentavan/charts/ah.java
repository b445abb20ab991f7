/*
 * Plain stand-in for the chart library (com.rentavan.charts): a colour as the GL clear colour
 * takes it: red (b), green (c), blue (d) and alpha (e), each from 0 to 1.
 */
package com.rentavan.charts;

import android.graphics.Color;

final class ah {

    final float b;
    final float c;
    final float d;
    final float e;

    ah(int argb) {
        b = Color.red(argb) / 255f;
        c = Color.green(argb) / 255f;
        d = Color.blue(argb) / 255f;
        e = Color.alpha(argb) / 255f;
    }
}
