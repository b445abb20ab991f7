/*
 * Abstract base for dashboard row holders. post registers this holder on the default EventBus,
 * posts the event and then unregisters, so the holder is subscribed only around that post.
 */
package com.velvivia.senseye.view.components.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import de.greenrobot.event.EventBus;

public abstract class BaseDashboardViewHolder extends RecyclerView.ViewHolder {
    public BaseDashboardViewHolder(View view) {
        super(view);
    }

    protected void post(Object object) {
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(object);
        EventBus.getDefault().unregister(this);
    }
}
