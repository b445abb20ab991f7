/*
 * Shows a wireless signal chart with a title and a last-24-hours label. The holder registers on
 * the default EventBus when built and relays parent pause and resume events to the chart,
 * scheduling a redraw after each resume.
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

import de.greenrobot.event.EventBus;

public class WirelessSignalViewHolder extends RecyclerView.ViewHolder {
    private View rootView;
    private ChartView wirelessSignalChart;
    private TextView tvTitleWirelessSignal;
    private TextView tvLastUpdateWirelessSignal;

    public WirelessSignalViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        wirelessSignalChart = (ChartView) rootView.findViewById(R.id.wireless_signal_chart);
        tvTitleWirelessSignal = (TextView) rootView.findViewById(R.id.tv_title_wireless_signal);
        tvLastUpdateWirelessSignal = (TextView) rootView.findViewById(R.id.tv_last_update_wireless_signal);
        // Registration must happen before the events arrive, which is why it happens in the
        // constructor.
        EventBus.getDefault().register(this);
        // Receive the parent's events only while the row is attached to a window.
        rootView.addOnAttachStateChangeListener(new EventBusAttachListener(this));
    }

    public void setupWirelessSignal() {
        Context context = rootView.getContext();
        // The title is upper-cased with the default locale.
        tvTitleWirelessSignal.setText(context.getString(R.string.measure17).toUpperCase());
        tvLastUpdateWirelessSignal.setText(context.getString(R.string.last_24_hours));
    }

    public void onEvent(OnParentPauseEvent event) {
        wirelessSignalChart.onPause();
    }

    public void onEvent(OnParentResumeEvent event) {
        wirelessSignalChart.onResume();
        // The redraw is posted 500 ms after the chart resumes, on the Looper of the thread running
        // this method.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                wirelessSignalChart.getShinobiChart().redrawChart();
            }
        }, 500);
    }

    /**
     * Exposes the chart so callers can configure it and give it data.
     */
    public ChartView getWirelessSignalChart() {
        return wirelessSignalChart;
    }


}
