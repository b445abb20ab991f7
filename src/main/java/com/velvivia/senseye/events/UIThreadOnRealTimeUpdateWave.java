/*
 * Event carrying an ArrayList of WiBeeeDeviceWave values; it keeps the caller's own list
 * reference, so later changes the caller makes to that list are visible to receivers.
 */
package com.velvivia.senseye.events;

import com.velvivia.senseye.models.xml.common.WiBeeeDeviceWave;

import java.util.ArrayList;

/**
 * Real Time update event: UI Thread Update
 */
public class UIThreadOnRealTimeUpdateWave {

    public ArrayList<WiBeeeDeviceWave> waves;

    public UIThreadOnRealTimeUpdateWave(ArrayList<WiBeeeDeviceWave> waves)
    {
        this.waves = waves;
    }
}
