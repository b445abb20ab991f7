/*
 * Shows a device list with one extra "new device" header row in front, so position 0 is the header
 * and position n shows items[n-1]. getItemViewType marks position 0 as HEADER_VIEW_TYPE, and
 * onCreateViewHolder builds the matching holder. onBindViewHolder casts by position, so these
 * checks must stay in step or the casts fail.
 */
package com.velvivia.senseye.view.components.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.common.Device;
import com.velvivia.senseye.view.components.viewholders.DeviceViewHolder;
import com.velvivia.senseye.view.components.viewholders.NewDeviceViewHolder;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list is held by reference, so changes to it appear after the adapter is notified.
     */
    private List<Device> items;

    public static final int HEADER_VIEW_TYPE = 0;
    public static final int DEFAULT_ITEM_TYPE = 1;

    public DeviceListAdapter(List<Device> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        // Any view type other than HEADER_VIEW_TYPE gets a DeviceViewHolder.
        switch (viewType) {
            case HEADER_VIEW_TYPE:
                vh = new NewDeviceViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.new_device_viewholder, parent, false));
                break;

            default:
                vh = new DeviceViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.device_list_item, parent, false));
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder vHolder, int position) {
        // Position 0 is the "new device" header; the items follow it
        if (position != 0) {
            ((DeviceViewHolder) vHolder).bind(items.get(position - 1));
        } else {
            ((NewDeviceViewHolder) vHolder).bind();
        }
    }

    @Override
    public int getItemCount() {
        // Returns one more than the device count, so an empty list still shows the header row,
        // e.g. three devices give four rows.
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
