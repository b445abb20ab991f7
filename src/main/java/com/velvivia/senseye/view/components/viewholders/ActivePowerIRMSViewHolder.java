/*
 * Fills a dashboard row with two readings and the last update time, choosing labels and sources by
 * dashboard type. Non-ground dashboards show active power and IRMS under the layout's own titles.
 * Ground dashboards use the same two views for ground resistance and signal intensity under
 * relabelled titles. The original titles are kept from construction so a recycled row can switch
 * back.
 */
package com.velvivia.senseye.view.components.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.utils.DateUtils;
import com.velvivia.senseye.utils.NumberUtils;
import com.velvivia.senseye.utils.commons.StringUtils;

public class ActivePowerIRMSViewHolder extends RecyclerView.ViewHolder {
    private View rootView;
    private TextView tvActivePower;
    private TextView tvIRMS;
    private TextView tvLastUpdate;
    private TextView tvTitleActive;
    private TextView tvTitleIrms;
    /**
     * Layout titles captured in the constructor before any relabelling; they restore the
     * non-ground labels.
     */
    private CharSequence defaultTitleActive;
    private CharSequence defaultTitleIrms;

    public ActivePowerIRMSViewHolder(View view) {
        super(view);
        rootView = view;
        tvActivePower = (TextView) view.findViewById(R.id.tv_active_power);
        tvIRMS = (TextView) view.findViewById(R.id.tv_irms);
        tvLastUpdate = (TextView) view.findViewById(R.id.tv_last_update);
        tvTitleActive = (TextView) view.findViewById(R.id.tv_title_active);
        tvTitleIrms = (TextView) view.findViewById(R.id.tv_title_irms);
        defaultTitleActive = tvTitleActive.getText();
        defaultTitleIrms = tvTitleIrms.getText();
    }

    public void setupPowerIRMSConsumption(final Dashboard dashboard) {
        Context context = rootView.getContext();
        // Each value is written only when it is non-empty. Otherwise its view keeps its current
        // text.
        if (!StringUtils.isEmptyOrNull(dashboard.getLastUpdate())) {
            tvLastUpdate.setText(DateUtils.getFormattedDateString(context, dashboard.getLastUpdate()));
        }
        if (!dashboard.isGround()) {
            tvTitleActive.setText(defaultTitleActive);
            tvTitleIrms.setText(defaultTitleIrms);
            if (!StringUtils.isEmptyOrNull(dashboard.getLastActivePower())) {
                // The stored value is divided by 1000 before formatting: "2500" becomes 2.5 and is
                // passed on as "2.5". A value that Double.parseDouble cannot read throws
                // NumberFormatException.
                double parsedActivePower = Double.parseDouble(dashboard.getLastActivePower()) / 1000;
                tvActivePower.setText(NumberUtils.formatDecimalNumber(String.valueOf(parsedActivePower)));
            }
            if (!StringUtils.isEmptyOrNull(dashboard.getLastIrms())) {
                tvIRMS.setText(NumberUtils.formatDecimalNumber(dashboard.getLastIrms()));
            }
        } else {
            // Titles are relabelled here and set back to the layout defaults in the other branch.
            tvTitleActive.setText(context.getString(R.string.measure18).toUpperCase() + " (OHM)");
            tvTitleIrms.setText(context.getString(R.string.measure17).toUpperCase());
            if (!StringUtils.isEmptyOrNull(dashboard.getLastGroundResistance())) {
                // Resistance is not scaled. Parsing and String.valueOf still turn "12" into "12.0"
                // before formatDecimalNumber sees it.
                double parsedActivePower = Double.parseDouble(dashboard.getLastGroundResistance());
                tvActivePower.setText(NumberUtils.formatDecimalNumber(String.valueOf(parsedActivePower)));
            }
            if (!StringUtils.isEmptyOrNull(dashboard.getLastSignalIntensity())) {
                tvIRMS.setText(NumberUtils.formatDecimalNumber(dashboard.getLastSignalIntensity()));
            }
        }
    }

    /**
     * The click target is the whole row view.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        rootView.setOnClickListener(listener);
    }
}
