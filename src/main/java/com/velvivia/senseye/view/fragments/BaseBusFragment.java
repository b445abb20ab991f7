package com.velvivia.senseye.view.fragments;

import android.content.Context;

import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.events.BaseEvent;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.utils.preferences.SharedPreferencesManager;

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

    /**
     * The token comes from the cached login when that has one, else from the "api_token"
     * preference.
     */
    protected String getApiToken(Context context) {
        APILoginTO login = LocalCacheUtils.getFromCache(context, APILoginTO.class);
        if (login != null && login.getApiLogin() != null && login.getApiLogin().getGen_token() != null) {
            return login.getApiLogin().getGen_token();
        }
        return SharedPreferencesManager.getStringValue(context, "api_token");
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
