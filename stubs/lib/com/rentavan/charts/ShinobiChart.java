/*
 * Plain stand-in for the chart library (com.rentavan.charts): the chart a ChartView holds, with
 * the listener interfaces the app implements. The chart itself is w.
 */
package com.rentavan.charts;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.List;

public interface ShinobiChart {

    void addSeries(Series<?> series);

    void removeSeries(Series<?> series);

    /** The series in the order they were added. */
    List<Series<?>> getSeries();

    /** Null until set. */
    Axis<?, ?> getXAxis();

    Axis<?, ?> getYAxis();

    /** Replaces any x axis set before. */
    void setXAxis(Axis<?, ?> axis);

    void setYAxis(Axis<?, ?> axis);

    ChartStyle getStyle();

    Crosshair getCrosshair();

    void redrawChart();

    /** The area the chart draws in, in pixels of its view. */
    Rect getCanvasRect();

    void setSeriesSelectionSingle(boolean single);

    /** Replaces the listener set before. */
    void setOnGestureListener(OnGestureListener listener);

    void setOnPieDonutSliceUpdateListener(OnPieDonutSliceUpdateListener listener);

    void setOnPieDonutSliceLabelDrawListener(OnPieDonutSliceLabelDrawListener listener);

    void setOnTrackingInfoChangedForTooltipListener(OnTrackingInfoChangedForTooltipListener listener);

    void setOnCrosshairDrawListener(OnCrosshairDrawListener listener);

    /**
     * Touches on the chart. This stand-in reports single touches, swipes (onSwipeEnd gets the
     * release velocity in pixels per second) and long touches; the other callbacks never fire.
     */
    interface OnGestureListener {
        void onSwipe(ShinobiChart chart, PointF position, PointF movement);

        void onSwipeEnd(ShinobiChart chart, PointF position, boolean momentum, PointF velocity);

        void onPinch(ShinobiChart chart, PointF first, PointF second, PointF scale);

        void onPinchEnd(ShinobiChart chart, PointF position, boolean momentum, PointF scale);

        void onSingleTouchDown(ShinobiChart chart, PointF position);

        void onSingleTouchUp(ShinobiChart chart, PointF position);

        void onDoubleTapDown(ShinobiChart chart, PointF position);

        void onDoubleTapUp(ShinobiChart chart, PointF position);

        void onLongTouchDown(ShinobiChart chart, PointF position);

        void onLongTouchUp(ShinobiChart chart, PointF position);

        void onSecondTouchDown(ShinobiChart chart, PointF first, PointF second);

        void onSecondTouchUp(ShinobiChart chart, PointF first, PointF second);
    }

    /** Called for each slice after it is laid out, before it is drawn. */
    interface OnPieDonutSliceUpdateListener {
        void onUpdateSlice(PieDonutSlice slice, PieDonutSeries<?> series);
    }

    /** Draws a slice's label in place of the chart. */
    interface OnPieDonutSliceLabelDrawListener {
        void onDrawLabel(Canvas canvas, PieDonutSlice slice, Rect labelRect, PieDonutSeries<?> series);
    }

    /**
     * Called while the crosshair tracks a point: nearest is the data point closest to the touch,
     * interpolated the point on the line at the touch (null when there is none). The first point
     * is always null here.
     */
    interface OnTrackingInfoChangedForTooltipListener {
        void onTrackingInfoChanged(Tooltip tooltip, DataPoint<?, ?> previous, DataPoint<?, ?> nearest,
                                   DataPoint<?, ?> interpolated);
    }

    /** Draws the crosshair in place of the chart. */
    interface OnCrosshairDrawListener {
        void onDrawCrosshair(ShinobiChart chart, Canvas canvas, Rect plotArea, float xPosition, float yPosition,
                             float xValue, Paint linePaint);
    }
}
