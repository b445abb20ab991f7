/*
 * Plain stand-in for the chart library (com.rentavan.charts): draws a series on a GL chart surface
 * for x. It tells x when the series' data changed; the GL drawing itself is not part of this
 * stand-in, which draws with Canvas (see w).
 */
package com.rentavan.charts;

final class SeriesGLRenderer {

    private boolean changed = true;

    void invalidate() {
        changed = true;
    }

    /** Whether the series changed since it was last drawn. */
    boolean b() {
        return changed;
    }

    void a(ai transform, SChartGLDrawer drawer) {
    }

    /** Marks the series drawn. */
    void c() {
        changed = false;
    }
}
