/*
 * Plain stand-in for the chart library (com.rentavan.charts): the gesture listeners of a chart,
 * told of each gesture in turn.
 */
package com.rentavan.charts;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

final class bn {

    private final ay chart;
    private final List<ShinobiChart.OnGestureListener> listeners = new ArrayList<>();

    bn(ay chart) {
        this.chart = chart;
    }

    /** Adds a listener after the others. */
    void a(ShinobiChart.OnGestureListener listener) {
        listeners.add(listener);
    }

    void b(ShinobiChart.OnGestureListener listener) {
        listeners.remove(listener);
    }

    /** Makes this the only listener (none when null). */
    void c(ShinobiChart.OnGestureListener listener) {
        listeners.clear();
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /** Adds a listener before the others. */
    void d(ShinobiChart.OnGestureListener listener) {
        listeners.add(0, listener);
    }

    void singleTouchDown(PointF position) {
        for (ShinobiChart.OnGestureListener listener : new ArrayList<>(listeners)) {
            listener.onSingleTouchDown(chart.a, position);
        }
    }

    void singleTouchUp(PointF position) {
        for (ShinobiChart.OnGestureListener listener : new ArrayList<>(listeners)) {
            listener.onSingleTouchUp(chart.a, position);
        }
    }

    void longTouchDown(PointF position) {
        for (ShinobiChart.OnGestureListener listener : new ArrayList<>(listeners)) {
            listener.onLongTouchDown(chart.a, position);
        }
    }

    void longTouchUp(PointF position) {
        for (ShinobiChart.OnGestureListener listener : new ArrayList<>(listeners)) {
            listener.onLongTouchUp(chart.a, position);
        }
    }

    void swipe(PointF position, PointF movement) {
        for (ShinobiChart.OnGestureListener listener : new ArrayList<>(listeners)) {
            listener.onSwipe(chart.a, position, movement);
        }
    }

    void swipeEnd(PointF position, PointF velocity) {
        for (ShinobiChart.OnGestureListener listener : new ArrayList<>(listeners)) {
            listener.onSwipeEnd(chart.a, position, true, velocity);
        }
    }
}
