/*
 * Event with no payload; its explicit constructor behaves like the default one.
 */
package com.velvivia.senseye.events;

public class UIThreadOnItemMove {
    public UIThreadOnItemMove(){
        super();
    }
}
