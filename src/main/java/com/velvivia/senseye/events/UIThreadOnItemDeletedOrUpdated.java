/*
 * Event with one flag; the no-argument constructor leaves isUpdate false, the Java default for a
 * boolean.
 */
package com.velvivia.senseye.events;

public class UIThreadOnItemDeletedOrUpdated {

    public boolean isUpdate;

    public UIThreadOnItemDeletedOrUpdated(){
        super();
    }

    public UIThreadOnItemDeletedOrUpdated(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }
}
