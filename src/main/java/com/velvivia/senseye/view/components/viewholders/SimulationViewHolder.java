/*
 * Fills one simulation row with a chart, a title carrying the device name, a formatted total cost
 * and six colored legend swatches. The constructor finds every child view once, keeps the title's
 * layout text, registers the holder on the default EventBus and hands it to an
 * EventBusAttachListener on the item view. Parent pause and resume events go to the chart, and a
 * resume also schedules a redraw. Callers fill the row with addTotal and setLegendColors.
 */
package com.velvivia.senseye.view.components.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavan.charts.ChartView;
import com.velvivia.senseye.R;
import com.velvivia.senseye.events.OnParentPauseEvent;
import com.velvivia.senseye.events.OnParentResumeEvent;
import com.velvivia.senseye.models.common.Simulation;
import com.velvivia.senseye.models.common.Tariff;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class SimulationViewHolder extends RecyclerView.ViewHolder {

    private TextView total;
    private View rootView;
    private ChartView simulationChart;
    private TextView title;
    private FrameLayout elecTax;
    private FrameLayout rentalPrice;
    private FrameLayout taxes;
    private FrameLayout power;
    private FrameLayout energy;
    private FrameLayout reactive;
    private CharSequence baseTitle;

    public SimulationViewHolder(Context context, View itemView) {
        super(itemView);
        rootView = itemView;
        simulationChart = (ChartView) itemView.findViewById(R.id.simulation_chart);
        total = (TextView) itemView.findViewById(R.id.tv_total_simulation);
        title = (TextView) itemView.findViewById(R.id.tv_title);
        // Read once here so that addTotal always builds on the layout text; if it read
        // title.getText() instead, a rebound holder would keep appending device names.
        baseTitle = title.getText();
        elecTax = (FrameLayout) itemView.findViewById(R.id.fl_electricTax);
        rentalPrice = (FrameLayout) itemView.findViewById(R.id.fl_rentalPrice);
        taxes = (FrameLayout) itemView.findViewById(R.id.fl_taxes);
        power = (FrameLayout) itemView.findViewById(R.id.fl_power);
        energy = (FrameLayout) itemView.findViewById(R.id.fl_energy);
        reactive = (FrameLayout) itemView.findViewById(R.id.fl_reactiveExcess);
        EventBus.getDefault().register(this);
        itemView.addOnAttachStateChangeListener(new EventBusAttachListener(this));
    }

    public void onEvent(OnParentPauseEvent onPauseEvent) {
        simulationChart.onPause();
    }

    public void onEvent(OnParentResumeEvent onResumeEvent) {
        simulationChart.onResume();
        // new Handler() binds to the Looper of the thread running this method, so the chart is
        // redrawn on that thread 500 ms after it resumes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                simulationChart.getShinobiChart().redrawChart();
            }
        }, 500);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        rootView.setOnClickListener(listener);
    }

    public void setOnClick(View.OnClickListener listener) {
        simulationChart.setOnClickListener(listener);
    }

    public ChartView getSimulationChart() {
        return simulationChart;
    }

    public void addTotal(Tariff tariff, String device) {
        // The device name is upper-cased and added after the title's original text, e.g.
        // "Simulation" and "abc" give "Simulation ABC".
        title.setText(baseTitle + " " + device.toUpperCase());
        // Only the first simulation is read. An empty list throws before parsing, and a total_cost
        // string that is not a number makes parseDouble throw.
        Double total_cost = Double.parseDouble(tariff.getSimulations().get(0).getTotal_cost());
        // Gives at least one integer digit and exactly two decimals, so 12.5 becomes "12.50" and
        // 0.456 becomes "0.46". The decimal separator follows the default locale.
        NumberFormat format = new DecimalFormat("#0.00");
        total.setText(format.format(total_cost).toString());
    }

    /**
     * Each swatch gets a fixed, fully opaque color (alpha 0xff), so legend entries keep the same
     * colors on every bind.
     */
    public void setLegendColors() {
        elecTax.setBackgroundColor(Color.argb(0xff, 0x81, 0xb8, 0x64));
        rentalPrice.setBackgroundColor(Color.argb(0xff, 0xc7, 0x4e, 0x4b));
        taxes.setBackgroundColor(Color.argb(0xff, 0xcb, 0x81, 0xab));
        energy.setBackgroundColor(Color.argb(0xff, 0xf5, 0xd8, 0x29));
        power.setBackgroundColor(Color.argb(0xff, 0x72, 0xb3, 0xda));
        reactive.setBackgroundColor(Color.argb(0xff, 0x3a, 0x3f, 0x73));
    }

}
