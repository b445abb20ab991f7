/*
 * Fieldless event whose explicit constructor does nothing more than the default one.
 */
package com.velvivia.senseye.events;

public class UIThreadOnClickBtnNewDevice {
    public UIThreadOnClickBtnNewDevice(){
        super();
    }
}
