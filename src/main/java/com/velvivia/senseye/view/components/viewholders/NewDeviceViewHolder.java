package com.velvivia.senseye.view.components.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.events.UIThreadOnClickBtnNewDevice;

import de.greenrobot.event.EventBus;

/**
 * Header row of the device lists. A tap posts UIThreadOnClickBtnNewDevice; the fragments showing
 * the list open the device installation from it.
 */
public class NewDeviceViewHolder extends RecyclerView.ViewHolder {

    private View rootView;

    public NewDeviceViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
    }

    public void bind() {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new UIThreadOnClickBtnNewDevice());
            }
        });
    }
}
