/*
 * Plain stand-in for the chart library (com.rentavan.charts): the crosshair a long touch shows on
 * a chart, with its tooltip. While it tracks, the chart reports the nearest point and, on lines
 * with interpolation, the point of the line at the touch.
 */
package com.rentavan.charts;

import android.content.Context;

public class Crosshair {

    private final CrosshairStyle style = new CrosshairStyle();
    private final Tooltip tooltip;
    boolean lineSeriesInterpolationEnabled;

    Crosshair(Context context) {
        tooltip = new Tooltip(context, style);
    }

    public CrosshairStyle getStyle() {
        return style;
    }

    public void setLineSeriesInterpolationEnabled(boolean enabled) {
        lineSeriesInterpolationEnabled = enabled;
    }

    public Tooltip getTooltip() {
        return tooltip;
    }
}
