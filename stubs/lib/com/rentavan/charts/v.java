/*
 * Plain stand-in for the chart library (com.rentavan.charts): a GL surface showing a chart, as x
 * renders it: its series (c), its running animations (d) and what receives a captured frame. This
 * stand-in draws with Canvas (see w), so nothing extends it.
 */
package com.rentavan.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

abstract class v extends GLSurfaceView {

    List<Series> c = new ArrayList<>();
    final cq d = new cq();

    v(Context context) {
        super(context);
    }

    /** Receives the frame captured after x.c() was called. */
    abstract void a(Bitmap frame);
}
