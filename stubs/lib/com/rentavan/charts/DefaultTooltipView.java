/*
 * Plain stand-in for the chart library (com.rentavan.charts): the text inside the crosshair
 * tooltip.
 */
package com.rentavan.charts;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class DefaultTooltipView extends TextView {

    DefaultTooltipView(Context context) {
        super(context);
        setTextColor(Color.BLACK);
        int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }
}
