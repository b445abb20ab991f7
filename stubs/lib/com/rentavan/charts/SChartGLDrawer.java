/*
 * Plain stand-in for the chart library (com.rentavan.charts): the GL drawer x renders frames with.
 * This stand-in draws with Canvas (see w): the drawer keeps nothing and draws nothing.
 */
package com.rentavan.charts;

final class SChartGLDrawer {

    SChartGLDrawer(boolean useFramebuffer, SChartGLErrorHandler errorHandler) {
    }

    /** Releases the drawer. */
    void a() {
    }

    void setPerformCalculations(boolean performCalculations) {
    }

    void beginRender(boolean clear) {
    }

    void endRender(AnimationManager animations) {
    }

    void setFrameBufferSize(int width, int height) {
    }
}
