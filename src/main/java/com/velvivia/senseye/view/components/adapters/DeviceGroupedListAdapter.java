/*
 * Shows a device list grouped under dashboard headers, with one extra header row on top for adding
 * a device. The items list mixes Dashboard objects, shown as section rows, with Device objects,
 * shown as device rows. Because position 0 belongs to the header, each adapter position maps to
 * the item at position minus one, and getItemCount adds one to match. For example, items
 * [dashboard A, device 1, device 2] give four rows: header, section A, device 1, device 2.
 */
package com.velvivia.senseye.view.components.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.Device;
import com.velvivia.senseye.view.components.viewholders.DeviceViewHolder;
import com.velvivia.senseye.view.components.viewholders.NewDeviceViewHolder;
import com.velvivia.senseye.view.components.viewholders.SectionViewHolder;

import java.util.List;

public class DeviceGroupedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int HEADER_VIEW_TYPE = 0;
    public static final int SECTION_VIEW_TYPE = 1;
    public static final int DEFAULT_ITEM_TYPE = 2;

    /**
     * Holds the caller's list reference, so changes the caller makes show up only after the
     * adapter is notified.
     */
    private List<Object> items;

    public DeviceGroupedListAdapter(List<Object> dashboards) {
        this.items = dashboards;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case HEADER_VIEW_TYPE:
                LayoutInflater inflaterhead = LayoutInflater.from(parent.getContext());
                View headerView = inflaterhead.inflate(R.layout.new_device_viewholder, parent, false);
                viewHolder = new NewDeviceViewHolder(headerView);
                break;
            case SECTION_VIEW_TYPE:
                LayoutInflater inflaterSection = LayoutInflater.from(parent.getContext());
                View sectionView = inflaterSection.inflate(R.layout.section, parent, false);
                viewHolder = new SectionViewHolder(sectionView);
                break;
            default:
                LayoutInflater inflaterItem = LayoutInflater.from(parent.getContext());
                View itemView = inflaterItem.inflate(R.layout.device_list_item, parent, false);
                viewHolder = new DeviceViewHolder(itemView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.i("onBindViewHolder", "position" + position);
        // Dispatches on the holder's class rather than on position; the header binds with no data,
        // and the other two read the item one position earlier.
        if (holder instanceof NewDeviceViewHolder) {

            NewDeviceViewHolder newDeviceViewHolder = (NewDeviceViewHolder) holder;
            newDeviceViewHolder.bind();

        } else if (holder instanceof SectionViewHolder) {

            SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
            sectionViewHolder.bind((Dashboard) items.get(position - 1));

        } else {

            // Any item that is not a Dashboard is cast to Device, so the list must hold only those
            // two types.
            DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
            deviceViewHolder.bind((Device) items.get(position - 1));

        }
    }

    @Override
    public int getItemViewType(int position) {

        // Position 0 is the header; items are shifted by one
        if (position == 0)
            return HEADER_VIEW_TYPE;
        else {

            if (isSection(position - 1))
                return SECTION_VIEW_TYPE;
            else
                return DEFAULT_ITEM_TYPE;

        }
    }


    /**
     * Takes an index into items, not an adapter position; callers subtract one first.
     */
    private boolean isSection(int position) {
        return (items.get(position) instanceof Dashboard);
    }

    @Override
    public int getItemCount() {
        // Plus one for the header row, so an empty list still shows the header.
        return items.size() + 1;
    }


}
