package com.velvivia.senseye.view.fragments;

import com.velvivia.senseye.events.BaseEvent;

import de.greenrobot.event.EventBus;

/**
 * Registers the fragment on the default EventBus while it is started, so pages kept off screen
 * by a ViewPager still get their events.
 */
public abstract class BaseBusFragment extends BaseFragment {

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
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
