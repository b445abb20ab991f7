package com.velvivia.senseye.events;

import com.velvivia.senseye.models.xml.common.WiBeeeDevice;

/**
 * Real Time update event: UI Thread Update
 */
public class UIThreadOnRealTimeUpdate {

    public WiBeeeDevice wiBeeeDevice;

    /**
     * Holds the device reference as passed. It is not copied.
     */
    public UIThreadOnRealTimeUpdate(WiBeeeDevice wiBeeeDevice)
    {
        this.wiBeeeDevice = wiBeeeDevice;
    }
}
