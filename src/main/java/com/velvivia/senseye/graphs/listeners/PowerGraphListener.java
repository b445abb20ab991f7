/*
 * Opens a chart detail screen when the user taps a chart once, and ignores every other gesture.
 * The constructor stores the context, the dashboard, the measure type and two flags. On release of
 * a single tap, onSingleTouchUp puts these values into an Intent and starts GraphicsActivity_ from
 * the stored context. The Intent is built at tap time, so a dashboard set through setDashboard is
 * what the next tap sends.
 */
package com.velvivia.senseye.graphs.listeners;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;

import com.rentavan.charts.ShinobiChart;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.view.activities.GraphicsActivity_;

public class PowerGraphListener implements ShinobiChart.OnGestureListener {

    /**
     * Used both to build the Intent and to start the activity, so it must be a context that can
     * start activities.
     */
    private Context context;
    private Dashboard dashboard;
    /**
     * Passed on unchanged as an extra; its meaning is decided by the activity that reads it.
     */
    private int measureType;
    private boolean showAllPhases = false;
    private boolean isGroup = false;


    public PowerGraphListener(Context context, Dashboard dashboard, int measureType, boolean showAllPhases, boolean isGroup) {
        this.context = context;
        this.dashboard = dashboard;
        this.measureType = measureType;
        this.showAllPhases = showAllPhases;
        this.isGroup = isGroup;
    }

    @Override
    public void onSwipe(ShinobiChart shinobiChart, PointF pointF, PointF pointF1) {

    }

    @Override
    public void onSwipeEnd(ShinobiChart shinobiChart, PointF pointF, boolean b, PointF pointF1) {

    }

    @Override
    public void onPinch(ShinobiChart shinobiChart, PointF pointF, PointF pointF1, PointF pointF2) {

    }

    @Override
    public void onPinchEnd(ShinobiChart shinobiChart, PointF pointF, boolean b, PointF pointF1) {

    }

    @Override
    public void onSingleTouchDown(ShinobiChart shinobiChart, PointF pointF) {

    }

    @Override
    public void onSingleTouchUp(ShinobiChart shinobiChart, PointF pointF) {

        // A fresh Intent is built on every release, so the current field values are sent each
        // time.
        Intent intent = new Intent(context, GraphicsActivity_.class);
        // The receiving activity must read these exact keys; the dashboard key carries the
        // Dashboard object itself.
        intent.putExtra("param_dashboardId", dashboard);
        intent.putExtra("param_measure_type_id", measureType);
        intent.putExtra("param_show_all_phases", showAllPhases);
        intent.putExtra("PARAM_IS_GROUP", isGroup);
        context.startActivity(intent);

    }

    @Override
    public void onDoubleTapDown(ShinobiChart shinobiChart, PointF pointF) {

    }

    @Override
    public void onDoubleTapUp(ShinobiChart shinobiChart, PointF pointF) {

    }

    @Override
    public void onLongTouchDown(ShinobiChart shinobiChart, PointF pointF) {

    }

    @Override
    public void onLongTouchUp(ShinobiChart shinobiChart, PointF pointF) {

    }

    @Override
    public void onSecondTouchDown(ShinobiChart shinobiChart, PointF pointF, PointF pointF1) {

    }

    @Override
    public void onSecondTouchUp(ShinobiChart shinobiChart, PointF pointF, PointF pointF1) {

    }

    public Dashboard getDashboard() {
        return dashboard;
    }

    /**
     * Replaces the dashboard that later taps send.
     */
    public void setDashboard(Dashboard dashboard) {
        this.dashboard = dashboard;
    }
}
