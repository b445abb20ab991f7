/*
 * Shows a ground-resistance chart card in a RecyclerView list and keeps the chart's lifecycle in
 * step with the parent screen. The constructor looks up the views and subscribes the holder to the
 * default EventBus, so the parent's pause and resume events reach the two onEvent methods, which
 * pause or resume the chart. setupGroundResistance fills the title and period labels and is called
 * separately from construction.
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

public class GroundResistanceViewHolder extends RecyclerView.ViewHolder {

    private View rootView;

    private ChartView groundResistanceChart;
    private TextView tvTitleGroundResistance;
    private TextView tvLastUpdate;

    public GroundResistanceViewHolder(View itemView) {
        super(itemView);

        this.rootView = itemView;

        //ground resistance chart
        groundResistanceChart = itemView.findViewById(R.id.ground_resistance_chart);
        tvTitleGroundResistance = itemView.findViewById(R.id.tv_title_ground_resistance);
        tvLastUpdate = itemView.findViewById(R.id.tv_last_update_ground_resistance);

        // While the card is attached to a window, the onEvent methods below get the
        // OnParentPauseEvent and OnParentResumeEvent posted on the default bus.
        EventBus.getDefault().register(this);
        itemView.addOnAttachStateChangeListener(new EventBusAttachListener(this));

    }

    public void setupGroundResistance() {
        Context ctx = rootView.getContext();
        // The title is upper-cased with the device's default locale, so that locale's letter rules
        // apply.
        tvTitleGroundResistance.setText(ctx.getString(R.string.measure18).toUpperCase());
        tvLastUpdate.setText(ctx.getString(R.string.last_24_hours));
    }

    public void onEvent(OnParentPauseEvent event) {
        groundResistanceChart.onPause();
    }

    public void onEvent(OnParentResumeEvent event) {
        groundResistanceChart.onResume();

        // The Handler is bound to the looper of the thread that delivers the event, and the redraw
        // runs 500 ms after onResume instead of at once.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                groundResistanceChart.getShinobiChart().redrawChart();
            }
        }, 500);
    }

    public ChartView getGroundResistanceChart() {
        return groundResistanceChart;
    }
}
