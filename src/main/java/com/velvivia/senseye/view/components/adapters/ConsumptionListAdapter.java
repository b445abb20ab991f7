package com.velvivia.senseye.view.components.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.enums.ConsumptionType;
import com.velvivia.senseye.view.components.viewholders.ConsumptionViewHolder;

/**
 * One row per ConsumptionType value, and every row reads from the same dashboard.
 */
public class ConsumptionListAdapter extends RecyclerView.Adapter<ConsumptionViewHolder> {

    private Dashboard dashboard;
    private Context context;

    public ConsumptionListAdapter(Context context, Dashboard dashboard) {
        this.context = context;
        this.dashboard = dashboard;
}

    // Create new views (invoked by the layout manager)
    @Override
    public ConsumptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_consumption, parent, false);
        ConsumptionViewHolder consumptionViewHolder = new ConsumptionViewHolder(v);
        return consumptionViewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ConsumptionViewHolder holder, int position) {
        // The position runs from 0 to ConsumptionType.values().length - 1 and is turned into a
        // type by getItemFromInt.
        holder.setupItemContent(context, dashboard, ConsumptionType.getItemFromInt(position));
    }

    // One item per consumption type (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The row count follows the enum, so adding a constant adds a row.
        return ConsumptionType.values().length;
    }
}
