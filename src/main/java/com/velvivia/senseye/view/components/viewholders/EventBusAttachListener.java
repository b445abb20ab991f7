package com.velvivia.senseye.view.components.viewholders;

import android.view.View;

import de.greenrobot.event.EventBus;

/**
 * Keeps a view holder on the default EventBus only while its view is attached to a window, so
 * the bus lets go of holders that the list no longer shows.
 */
public class EventBusAttachListener implements View.OnAttachStateChangeListener {

    private final Object subscriber;

    public EventBusAttachListener(Object subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        EventBus.getDefault().unregister(subscriber);
    }
}
