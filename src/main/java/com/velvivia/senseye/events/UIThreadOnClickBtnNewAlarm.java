/*
 * Event with no fields; the constructor adds nothing beyond the implicit super call.
 */
package com.velvivia.senseye.events;

public class UIThreadOnClickBtnNewAlarm {
    public UIThreadOnClickBtnNewAlarm(){
        super();
    }
}
