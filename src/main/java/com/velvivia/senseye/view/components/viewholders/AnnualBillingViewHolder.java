/*
 * Holds the annual billing chart with its 12- and 24-month buttons and keeps the chart in step
 * with the parent screen through the default EventBus. Pause and resume events reach the onEvent
 * methods, which forward them to the chart, and a resume also schedules a redraw.
 */
package com.velvivia.senseye.view.components.viewholders;

import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavan.charts.ChartView;
import com.velvivia.senseye.R;
import com.velvivia.senseye.events.OnParentPauseEvent;
import com.velvivia.senseye.events.OnParentResumeEvent;

import de.greenrobot.event.EventBus;

public class AnnualBillingViewHolder extends RecyclerView.ViewHolder {
    private ChartView annualBillingChart;
    private Button month12;
    private Button month24;

    public AnnualBillingViewHolder(View view) {
        super(view);
        annualBillingChart = (ChartView) view.findViewById(R.id.annual_billing_chart);
        month12 = (Button) view.findViewById(R.id.button12m);
        month24 = (Button) view.findViewById(R.id.button24m);
        // Registered from construction on, so the chart follows the parent's pause and resume. The
        // bus keeps a reference to this holder until its view is detached from the window.
        EventBus.getDefault().register(this);
        itemView.addOnAttachStateChangeListener(new EventBusAttachListener(this));
    }

    /**
     * EventBus picks these handlers by the onEvent name and the event's parameter type.
     */
    public void onEvent(OnParentPauseEvent event) {
        annualBillingChart.onPause();
    }

    public void onEvent(OnParentResumeEvent event) {
        annualBillingChart.onResume();
        // Handler() binds to the calling thread's Looper, so the resume event must be delivered on
        // a thread that has one. The chart is redrawn there 500 ms after onResume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                annualBillingChart.getShinobiChart().redrawChart();
            }
        }, 500);
    }

    public ChartView getAnnualBillingChart() {
        return annualBillingChart;
    }
}
