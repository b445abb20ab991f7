/*
 * Shows notifications in the same notification_list_item row as NotificationListAdapter, binding
 * each item with the activity through a NotificationViewHolder. Positions map directly to list
 * indexes, with no header row.
 */
package com.velvivia.senseye.view.components.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.common.Notification;
import com.velvivia.senseye.view.activities.WibeeeBaseActivity;
import com.velvivia.senseye.view.components.viewholders.NotificationViewHolder;

import java.util.List;

public class NotificationSettingsListAdapter extends RecyclerView.Adapter<NotificationViewHolder> {
    private List<Notification> items;
    /**
     * Given to each holder's bind call, together with the item at that row's position.
     */
    private WibeeeBaseActivity context;

    /**
     * Every row uses the same holder type, because viewType is ignored when holders are created.
     */
    public static final int HEADER_VIEW_TYPE = 0;
    public static final int DEFAULT_ITEM_TYPE = 1;

    public NotificationSettingsListAdapter(WibeeeBaseActivity c, List<Notification> items) {
        this.items = items;
        this.context = c;
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        NotificationViewHolder vh = null;

        vh = new NotificationViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.notification_list_item, parent, false));

        return vh;
    }

    @Override
    public void onBindViewHolder(final NotificationViewHolder holder, int position) {
        // The list is read at bind time, so edits to it appear once the adapter is notified.
        holder.bind(context, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
