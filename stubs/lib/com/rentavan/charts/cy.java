/*
 * Plain stand-in for the chart library (com.rentavan.charts): turns the touches on a chart view
 * into gestures. A press released in place is a single touch; a press moved beyond the touch slop
 * is a swipe, which ends with the release velocity in pixels per second; a press held for the
 * long-press time is a long touch, which shows the crosshair until release.
 */
package com.rentavan.charts;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayDeque;

final class cy {

    /** Movement older than this is left out of the release velocity. */
    private static final long VELOCITY_WINDOW_MS = 100;

    private final ay chart;
    private final bn listeners;
    private final int touchSlop;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longTouch = true;
            listeners.longTouchDown(down);
            chart.a.track(down.x, down.y);
        }
    };

    private PointF down;
    private PointF last;
    private boolean swiping;
    private boolean longTouch;
    /** Recent positions as {time, x, y}; the first is the last one at or before the velocity window. */
    private final ArrayDeque<double[]> samples = new ArrayDeque<>();

    cy(ay chart, bn listeners) {
        this.chart = chart;
        this.listeners = listeners;
        touchSlop = ViewConfiguration.get(chart.a.context).getScaledTouchSlop();
    }

    boolean a(MotionEvent event) {
        PointF position = new PointF(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down = position;
                last = position;
                swiping = false;
                longTouch = false;
                samples.clear();
                sample(event);
                listeners.singleTouchDown(position);
                handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (down == null) {
                    return false;
                }
                if (longTouch) {
                    chart.a.track(position.x, position.y);
                } else if (swiping || Math.hypot(position.x - down.x, position.y - down.y) > touchSlop) {
                    handler.removeCallbacks(longPress);
                    swiping = true;
                    listeners.swipe(position, new PointF(position.x - last.x, position.y - last.y));
                }
                sample(event);
                last = position;
                return true;
            case MotionEvent.ACTION_UP:
                if (down == null) {
                    return false;
                }
                handler.removeCallbacks(longPress);
                if (longTouch) {
                    chart.a.endTracking();
                    listeners.longTouchUp(position);
                } else if (swiping) {
                    double[] first = samples.getFirst();
                    float seconds = Math.max(1, event.getEventTime() - (long) first[0]) / 1000f;
                    listeners.swipeEnd(position, new PointF((float) ((position.x - first[1]) / seconds),
                            (float) ((position.y - first[2]) / seconds)));
                } else {
                    listeners.singleTouchUp(position);
                }
                down = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPress);
                if (longTouch) {
                    chart.a.endTracking();
                }
                down = null;
                return true;
            default:
                return down != null;
        }
    }

    private void sample(MotionEvent event) {
        samples.addLast(new double[]{event.getEventTime(), event.getX(), event.getY()});
        while (samples.size() > 2) {
            double[] first = samples.pollFirst();
            if (event.getEventTime() - (long) samples.getFirst()[0] < VELOCITY_WINDOW_MS) {
                samples.addFirst(first);
                break;
            }
        }
    }
}
