/*
 * Base for intent services that publish BaseEvents on the default EventBus and read the saved
 * "token" preference; post registers the service only around each post, and the empty onEvent
 * supplies a handler for that registration.
 */
package com.velvivia.senseye.view.services;

import android.app.IntentService;

import com.velvivia.senseye.events.BaseEvent;
import com.velvivia.senseye.utils.preferences.SharedPreferencesManager;

import de.greenrobot.event.EventBus;

public abstract class BaseIntentService extends IntentService {
	public BaseIntentService (String name) {
		super(name);
	}

	protected void post (BaseEvent event){
		EventBus bus = EventBus.getDefault();
		bus.register(this);
		bus.post(event);
		bus.unregister(this);
	}

	protected String getAuthToken () {
		return SharedPreferencesManager.getStringValue(this, "token");
	}

	public void onEvent (BaseEvent event) {}
}
