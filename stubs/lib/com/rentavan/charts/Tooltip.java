/*
 * Plain stand-in for the chart library (com.rentavan.charts): the box the crosshair shows over the
 * chart, holding a DefaultTooltipView. It is hidden while the crosshair does not track.
 */
package com.rentavan.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.FrameLayout;

public class Tooltip extends FrameLayout {

    private final DefaultTooltipView view;
    private final CrosshairStyle style;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    Tooltip(Context context, CrosshairStyle style) {
        super(context);
        this.style = style;
        view = new DefaultTooltipView(context);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    public DefaultTooltipView getView() {
        return view;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(style.tooltipBackgroundColor);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(style.tooltipBorderColor);
        canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, paint);
        super.dispatchDraw(canvas);
    }
}
