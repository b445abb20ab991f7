package com.velvivia.senseye.view.activities;

import com.velvivia.senseye.events.BaseEvent;

import de.greenrobot.event.EventBus;

/**
 * Registers the activity on the default EventBus while it is started, as BaseHelpActivity does for
 * its bus activities.
 */
public abstract class BaseBusActivity extends WibeeeBaseActivity {

    /**
     * Screens that bind their views in their underscore subclass set themselves up here.
     */
    void initialize() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    protected void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * Empty handler gives EventBus a subscriber method, so register is accepted for subclasses
     * that have no onEvent method of their own.
     */
    public void onEvent(BaseEvent event) {
    }
}
