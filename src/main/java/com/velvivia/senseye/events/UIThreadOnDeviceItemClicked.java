/*
 * Event carrying two strings, a parent id and a parent type, as public fields set by the
 * constructor.
 */
package com.velvivia.senseye.events;

public class UIThreadOnDeviceItemClicked {

    public String parentId, parentType;

    public UIThreadOnDeviceItemClicked(String parentId, String parentType){
        this.parentId = parentId;
        this.parentType = parentType;
    }

}
