/*
 * Plain stand-in for the chart library (com.rentavan.charts): the renderer of a GL chart surface,
 * which x implements. This stand-in draws with Canvas (see w), so no GL surface uses it.
 */
package com.rentavan.charts;

import android.opengl.GLSurfaceView;

interface ak extends GLSurfaceView.Renderer {
}
