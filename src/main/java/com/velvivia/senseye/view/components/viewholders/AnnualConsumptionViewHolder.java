/*
 * Holds the annual consumption chart with its title and last-update label, and retitles both for
 * ground dashboards. Like the billing holder, it forwards parent pause and resume events from the
 * default EventBus to the chart and redraws it shortly after a resume.
 */
package com.velvivia.senseye.view.components.viewholders;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavan.charts.ChartView;
import com.velvivia.senseye.R;
import com.velvivia.senseye.events.OnParentPauseEvent;
import com.velvivia.senseye.events.OnParentResumeEvent;
import com.velvivia.senseye.models.common.Dashboard;

import de.greenrobot.event.EventBus;

public class AnnualConsumptionViewHolder extends RecyclerView.ViewHolder {
    private View rootView;
    private ChartView annualConsumptionChart;
    private TextView tvTitleAnnualConsumption;
    private TextView tvLastUpdate;

    public AnnualConsumptionViewHolder(View view) {
        super(view);
        rootView = view;
        annualConsumptionChart = (ChartView) view.findViewById(R.id.annual_consumption_chart);
        tvTitleAnnualConsumption = (TextView) view.findViewById(R.id.tv_title_annual_consumption);
        tvLastUpdate = (TextView) view.findViewById(R.id.tv_last_update);
        // Registered from construction on, so the chart follows the parent's pause and resume. The
        // bus keeps a reference to this holder until its view is detached from the window.
        EventBus.getDefault().register(this);
        rootView.addOnAttachStateChangeListener(new EventBusAttachListener(this));
    }

    /**
     * Only ground dashboards change the labels: the title becomes the measure18 string in upper
     * case and the update label shows the last-24-hours text. For any other dashboard nothing is
     * set, so both views keep their current text.
     */
    public void setupAnnualConsumption(final Dashboard dashboard) {
        Context context = rootView.getContext();
        if (dashboard.isGround()) {
            tvTitleAnnualConsumption.setText(context.getString(R.string.measure18).toUpperCase());
            tvLastUpdate.setText(context.getString(R.string.last_24_hours));
        }
    }

    /**
     * Dispatched by EventBus through the onEvent name and the event's parameter type.
     */
    public void onEvent(OnParentPauseEvent event) {
        annualConsumptionChart.onPause();
    }

    public void onEvent(OnParentResumeEvent event) {
        annualConsumptionChart.onResume();
        // Handler() needs a Looper on the delivering thread. The redraw runs 500 ms after onResume
        // on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                annualConsumptionChart.getShinobiChart().redrawChart();
            }
        }, 500);
    }

    public ChartView getAnnualConsumptionChart() {
        return annualConsumptionChart;
    }
}
