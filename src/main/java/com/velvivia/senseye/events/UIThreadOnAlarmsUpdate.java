/*
 * Event pairing an Alarm with a status string; both are public fields set by the constructor and
 * remain writable.
 */
package com.velvivia.senseye.events;

import com.velvivia.senseye.models.common.Alarm;

public class UIThreadOnAlarmsUpdate {

    public Alarm alarm;
    public String status;

    public UIThreadOnAlarmsUpdate(Alarm alarm, String status){
        this.alarm = alarm;
        this.status = status;
    }
}
