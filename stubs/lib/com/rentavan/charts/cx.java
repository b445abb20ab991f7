/*
 * Plain stand-in for the chart library (com.rentavan.charts): the library's log.
 */
package com.rentavan.charts;

import android.util.Log;

final class cx {

    private static final String TAG = "charts";

    private cx() {
    }

    /** Logs an error. */
    static void c(String message) {
        Log.e(TAG, message);
    }
}
