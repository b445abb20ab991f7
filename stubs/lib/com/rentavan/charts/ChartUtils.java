/*
 * Plain stand-in for the chart library (com.rentavan.charts): drawing helpers.
 */
package com.rentavan.charts;

import android.graphics.Canvas;
import android.graphics.Paint;

public final class ChartUtils {

    private ChartUtils() {
    }

    /** Draws text centred on (x, y). */
    public static void drawText(Canvas canvas, String text, float x, float y, Paint paint) {
        Paint.Align align = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        canvas.drawText(text, x, y - (metrics.ascent + metrics.descent) / 2, paint);
        paint.setTextAlign(align);
    }
}
