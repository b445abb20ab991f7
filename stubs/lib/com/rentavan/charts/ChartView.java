/*
 * Plain stand-in for the chart library (com.rentavan.charts): the view that holds one chart. It
 * can be inflated from a layout; its child q draws the chart and turns touches into gestures.
 */
package com.rentavan.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ChartView extends FrameLayout {

    private final w chart;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        chart = new w(context);
        q view = new q(context, chart);
        chart.view = view;
        view.addView(chart.crosshair.getTooltip());
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The same chart on every call. */
    public ShinobiChart getShinobiChart() {
        return chart;
    }

    /** The chart draws with Canvas, so it has no drawing surface to resume or pause. */
    public void onResume() {
    }

    public void onPause() {
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        chart.b.set(0, 0, width - getPaddingLeft() - getPaddingRight(), height - getPaddingTop() - getPaddingBottom());
    }
}
