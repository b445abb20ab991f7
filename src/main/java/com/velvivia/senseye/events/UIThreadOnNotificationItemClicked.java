/*
 * Event carrying one string, the parent id, in a public field.
 */
package com.velvivia.senseye.events;

public class UIThreadOnNotificationItemClicked {

    public String parentId;

    public UIThreadOnNotificationItemClicked(String parentId){
        this.parentId = parentId;
    }

}
