/*
 * Plain stand-in for the chart library (com.rentavan.charts): the GL drawer x renders frames with.
 * This stand-in draws with Canvas (see w): the drawer only keeps the frame settings and draws
 * nothing.
 */
package com.rentavan.charts;

final class SChartGLDrawer {

    private final boolean useFramebuffer;
    private final SChartGLErrorHandler errorHandler;
    private boolean performCalculations;
    private int width;
    private int height;

    SChartGLDrawer(boolean useFramebuffer, SChartGLErrorHandler errorHandler) {
        this.useFramebuffer = useFramebuffer;
        this.errorHandler = errorHandler;
    }

    /** Releases the drawer. */
    void a() {
        width = 0;
        height = 0;
    }

    void setPerformCalculations(boolean performCalculations) {
        this.performCalculations = performCalculations;
    }

    void beginRender(boolean clear) {
    }

    void endRender(AnimationManager animations) {
    }

    void setFrameBufferSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
