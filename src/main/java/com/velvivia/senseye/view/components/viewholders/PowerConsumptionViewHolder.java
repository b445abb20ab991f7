/*
 * Holds a power-consumption chart card for a RecyclerView and passes the parent screen's pause and
 * resume on to the chart. The constructor subscribes the holder to the default EventBus and adds
 * EventBusAttachListener to the card view. The onEvent methods receive OnParentPauseEvent and
 * OnParentResumeEvent by their parameter type.
 */
package com.velvivia.senseye.view.components.viewholders;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavan.charts.ChartView;
import com.velvivia.senseye.R;
import com.velvivia.senseye.events.OnParentPauseEvent;
import com.velvivia.senseye.events.OnParentResumeEvent;

import de.greenrobot.event.EventBus;

public class PowerConsumptionViewHolder extends RecyclerView.ViewHolder {

    private View rootView;

    private ChartView powerConsumptionChart;
    private TextView tvTitlePowerConsumption;
    private TextView tvLastUpdatePower;

    public PowerConsumptionViewHolder(View itemView) {
        super(itemView);

        this.rootView = itemView;

        //power consumption chart
        powerConsumptionChart = itemView.findViewById(R.id.power_consumption_chart);
        tvTitlePowerConsumption = itemView.findViewById(R.id.tv_title_power);
        tvLastUpdatePower = itemView.findViewById(R.id.tv_last_update_power);

        EventBus.getDefault().register(this);
        itemView.addOnAttachStateChangeListener(new EventBusAttachListener(this));
    }

    //region EventBus listeners

    public void onEvent(OnParentPauseEvent event) {
        powerConsumptionChart.onPause();
    }

    public void onEvent(OnParentResumeEvent event) {
        powerConsumptionChart.onResume();
        // The redraw is queued on the calling thread's looper. It runs 500 ms after onResume,
        // which gives the resumed chart a delay before it is redrawn.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                powerConsumptionChart.getShinobiChart().redrawChart();
            }
        }, 500);
    }

    //endregion

    //region Getters

    public ChartView getPowerConsumptionChart() {
        return powerConsumptionChart;
    }

    //endregion
}
