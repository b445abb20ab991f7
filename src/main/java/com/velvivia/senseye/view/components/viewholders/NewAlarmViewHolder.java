package com.velvivia.senseye.view.components.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.events.UIThreadOnClickBtnNewAlarm;

import de.greenrobot.event.EventBus;

/**
 * Header row of the alarm list. A tap posts UIThreadOnClickBtnNewAlarm, which ScheduleFragment
 * turns into the new alarm editor.
 */
public class NewAlarmViewHolder extends RecyclerView.ViewHolder {

    private View rootView;

    public NewAlarmViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
    }

    public void bind() {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new UIThreadOnClickBtnNewAlarm());
            }
        });
    }
}
