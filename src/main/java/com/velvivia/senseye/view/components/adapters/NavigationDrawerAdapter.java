/*
 * Fills the navigation drawer rows with a title, an icon and, for the profile entry only, a logout
 * button. The logout button posts UIThreadOnBtnLogoutClick on the default EventBus. Unless
 * ignoreDisabled is set, the entry titled with the dashboards string is reported as disabled and
 * drawn as disabled. The Context must be an Activity, because its layout inflater creates the
 * rows.
 */
package com.velvivia.senseye.view.components.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.events.UIThreadOnBtnLogoutClick;
import com.velvivia.senseye.models.MenuItem;
import com.velvivia.senseye.view.components.WBImageButton;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Adapter for navigation drawer
 */
public class NavigationDrawerAdapter extends ArrayAdapter<MenuItem> {

    private final Context context;
    private final int layoutResourceId;
    private List<MenuItem> items;
    /**
     * When true, every row is enabled; setIgnoreDisabled changes this at runtime.
     */
    private boolean ignoreDisabled;


    public NavigationDrawerAdapter(Context context, int layoutResourceId, List<MenuItem> items, boolean ignoreDisabled) {
        super(context, layoutResourceId, items);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.items = items;
        this.ignoreDisabled = ignoreDisabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        NavItemHolder holder;
        // A row is reused only if it carries a tag holding its NavItemHolder. Otherwise a fresh
        // row is inflated and its three views are looked up.
        if (convertView != null && convertView.getTag() != null) {
            row = convertView;
            holder = (NavItemHolder) row.getTag();
        } else {
            holder = new NavItemHolder();
            // Casting the context to Activity throws ClassCastException if any other kind of
            // Context was passed to the constructor.
            row = ((Activity) context).getLayoutInflater().inflate(layoutResourceId, parent, false);
            holder.icon = row.findViewById(R.id.item_icon);
            holder.text = row.findViewById(R.id.item_text);
            holder.logoutIcon = row.findViewById(R.id.item_logout_icon);
        }

        MenuItem menuItem = items.get(position);
        holder.text.setText(menuItem.getTitle());
        holder.icon.setImageResource(menuItem.getIconResId());

        // Only the profile entry shows the logout button
        if (menuItem.getMenuType() == MenuItem.MenuType.PROFILE) {
            holder.logoutIcon.setVisibility(View.VISIBLE);
        } else {
            holder.logoutIcon.setVisibility(View.GONE);
        }

        // Sets a new listener on every bind, replacing the one left from whichever item the row
        // showed before.
        holder.logoutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new UIThreadOnBtnLogoutClick());
            }
        });

        // Mirrors isEnabled, so the row's own enabled state matches what the list reports.
        row.setEnabled(isEnabled(position));

        return row;
    }

    static class NavItemHolder {
        public ImageView icon;
        public TextView text;
        public WBImageButton logoutIcon;
    }

    /**
     * Returns ignoreDisabled, which isEnabled also checks first as a short cut.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return ignoreDisabled;
    }

    @Override
    public boolean isEnabled(int position) {
        if (areAllItemsEnabled()) {
            return true;
        }
        // Matching is by displayed title against the localized dashboards string, so every row
        // with that title is disabled and all other rows stay enabled.
        return !items.get(position).getTitle().equals(context.getString(R.string.dashboards));
    }

    public void setIgnoreDisabled(boolean ignore) {
        ignoreDisabled = ignore;
    }
}
