/*
 * Plain stand-in for the chart library (com.rentavan.charts): the views in front of a chart's data,
 * which here is the crosshair tooltip. It is measured with the chart view and laid out above the
 * tracked point, inside the chart's canvas rect.
 */
package com.rentavan.charts;

final class bd {

    private final w chart;

    bd(w chart) {
        this.chart = chart;
    }

    void a(int widthMeasureSpec, int heightMeasureSpec, Annotation.Position position) {
        if (position == Annotation.Position.IN_FRONT_OF_DATA) {
            chart.crosshair.getTooltip().measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    void a(int left, int top, int right, int bottom, Annotation.Position position) {
        if (position != Annotation.Position.IN_FRONT_OF_DATA) {
            return;
        }
        Tooltip tooltip = chart.crosshair.getTooltip();
        int width = tooltip.getMeasuredWidth();
        int height = tooltip.getMeasuredHeight();
        int x = Math.max(left, Math.min(right - width, (int) chart.trackedX() - width / 2));
        int y = Math.max(top, Math.min(bottom - height, (int) chart.trackedY() - height));
        tooltip.layout(x, y, x + width, y + height);
    }
}
