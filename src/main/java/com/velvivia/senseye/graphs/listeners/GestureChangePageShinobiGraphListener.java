package com.velvivia.senseye.graphs.listeners;

import android.graphics.PointF;

import com.rentavan.charts.ShinobiChart;

/**
 * Turns a horizontal swipe on a chart into a page change. Only a swipe whose final x value in
 * pointF1 is larger than the canvas width notifies the listener.
 */
public class GestureChangePageShinobiGraphListener implements ShinobiChart.OnGestureListener {

    private static final String TAG = GestureChangePageShinobiGraphListener.class.getSimpleName();

    /**
     * Listener to notify state.
     */
    private OnPageChangedListener pageChangedListener;


    /**
     * Holder to store coordinates when swipe starts.
     */
    PointF start = null;

    /**
     * Holder to store coordinates when swipe ends.
     */
    PointF end = null;

    /**
     * Constructor
     *
     * @param listener The Listener to notify.
     */
    public GestureChangePageShinobiGraphListener(OnPageChangedListener listener) {
        this.pageChangedListener = listener;
    }


    @Override
    public void onSwipe(ShinobiChart shinobiChart, PointF point, PointF pointF1) {
        // Keeps only the first point of the gesture, since onSwipe fires many times while the
        // finger moves.
        if (start == null) {
            start = point;
        }
    }

    @Override
    public void onSwipeEnd(ShinobiChart shinobiChart, PointF point, boolean b, PointF pointF1) {
        end = point;

        // The absolute value lets both directions count. For example, with a width of 300, an x of
        // -450 calls onPageChanged(true) and 450 calls onPageChanged(false).
        if ((Math.abs(pointF1.x) > shinobiChart.getCanvasRect().width())) {
            pageChangedListener.onPageChanged(pointF1.x < 0.0f);
        }

        // Cleared so that the next swipe records its own start point.
        start = null;
    }

    @Override
    public void onPinch(ShinobiChart shinobiChart, PointF point, PointF pointF1, PointF pointF2) {

    }

    @Override
    public void onPinchEnd(ShinobiChart shinobiChart, PointF point, boolean b, PointF pointF1) {

    }

    @Override
    public void onSingleTouchDown(ShinobiChart shinobiChart, PointF point) {

    }

    @Override
    public void onSingleTouchUp(ShinobiChart shinobiChart, PointF point) {

    }

    @Override
    public void onDoubleTapDown(ShinobiChart shinobiChart, PointF point) {

    }

    @Override
    public void onDoubleTapUp(ShinobiChart shinobiChart, PointF point) {

    }

    @Override
    public void onLongTouchDown(ShinobiChart shinobiChart, PointF point) {

    }

    @Override
    public void onLongTouchUp(ShinobiChart shinobiChart, PointF point) {

    }

    @Override
    public void onSecondTouchDown(ShinobiChart shinobiChart, PointF point, PointF pointF1) {

    }

    @Override
    public void onSecondTouchUp(ShinobiChart shinobiChart, PointF point, PointF pointF1) {

    }

    /**
     * Interface to change the page of a list.
     */
    public interface OnPageChangedListener {
        /**
         * Called to change the page of a list.
         *
         * @param next true if the page should be the next one, false to change to previous one
         */
        void onPageChanged(boolean next);
    }
}
