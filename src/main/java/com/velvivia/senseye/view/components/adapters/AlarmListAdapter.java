package com.velvivia.senseye.view.components.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.common.Alarm;
import com.velvivia.senseye.view.components.viewholders.AlarmViewHolder;
import com.velvivia.senseye.view.components.viewholders.NewAlarmViewHolder;

import java.util.List;

/**
 * Shows a header row at position 0 and then one row per alarm, so adapter position p shows
 * items.get(p - 1).
 */
public class AlarmListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int HEADER_VIEW_TYPE = 0;
    public static final int DEFAULT_ITEM_TYPE = 1;

    private List<Alarm> items;
    private Context context;

    public AlarmListAdapter(Context _context, List<Alarm> _items){
        this.items = _items;
        this.context = _context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v;
        RecyclerView.ViewHolder result = null;
        switch (viewType){
            case HEADER_VIEW_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_alarm_viewholder, parent, false);
                result = new NewAlarmViewHolder(v);
                break;
            case DEFAULT_ITEM_TYPE:
                // Any view type other than the header falls through to an alarm row.
                default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_alarm_list_item, parent, false);
                result = new AlarmViewHolder(v);
        }
        return result;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        switch(getItemViewType(position)){
            case HEADER_VIEW_TYPE:
                ((NewAlarmViewHolder)holder).bind();
                break;
            default:
                ((AlarmViewHolder)holder).bind(context, items.get(position-1));
                break;
        }
    }

    // Return the size of your dataset plus the header (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // An empty alarm list still yields one row, the header.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER_VIEW_TYPE;
        } else {
            return DEFAULT_ITEM_TYPE;
        }
    }
}
