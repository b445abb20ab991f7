/*
 * Plain stand-in for the chart library (com.rentavan.charts): where the GL drawer reports errors.
 * This stand-in draws with Canvas (see w), so no GL error is raised.
 */
package com.rentavan.charts;

final class SChartGLErrorHandler {
}
