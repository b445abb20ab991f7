/*
 * Binds a list of users to RecyclerView rows: each row is inflated from user_list_item into a
 * UserViewHolder, and bind receives the row's User together with the activity passed to the
 * constructor.
 */
package com.velvivia.senseye.view.components.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.common.User;
import com.velvivia.senseye.view.activities.WibeeeBaseActivity;
import com.velvivia.senseye.view.components.viewholders.UserViewHolder;

import java.util.List;

/**
 * One row per user; a tap opens that user's profile (UserViewHolder).
 */
public class UserListAdapter extends RecyclerView.Adapter<UserViewHolder> {

    private WibeeeBaseActivity context;
    /**
     * Kept as given, not copied, so changes to the list show only after the adapter is notified.
     */
    private List<User> items;

    public UserListAdapter(WibeeeBaseActivity context, List<User> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // while leaving it to RecyclerView to attach the row.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_list_item, parent, false);
        return new UserViewHolder(v);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        holder.bind(context, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
