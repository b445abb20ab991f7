/*
 * Posts events on the default EventBus while this manager is registered, so its own onEvent
 * receives them; the finally block unregisters it even when a subscriber throws.
 */
package com.velvivia.senseye.business;

import com.velvivia.senseye.events.BaseEvent;

import de.greenrobot.event.EventBus;

public abstract class BaseEventManager {

    public void onEvent(final BaseEvent event) {
    }

    protected void post(BaseEvent event) {
        EventBus eventBusInstance = EventBus.getDefault();
        eventBusInstance.register(this);
        try {
            eventBusInstance.post(event);
        } finally {
            eventBusInstance.unregister(this);
        }
    }
}
