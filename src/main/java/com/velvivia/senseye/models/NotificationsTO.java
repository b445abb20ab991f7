/*
 * Server answer holding the result status and a list of Notification entries; unknown JSON keys
 * are dropped, and either field stays null when the answer leaves it out.
 */
package com.velvivia.senseye.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velvivia.senseye.models.common.Meta;
import com.velvivia.senseye.models.common.Notification;

import java.util.List;

/**
 * A user's notification settings or notification history.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationsTO {

    private Meta meta;
    /**
     * The snake-case name makes the getter and setter names match the JSON key notification_list,
     * which Jackson derives from those accessor names.
     */
    private List<Notification> notification_list;

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public List<Notification> getNotification_list() {
        return notification_list;
    }

    public void setNotification_list(List<Notification> notification_list) {
        this.notification_list = notification_list;
    }
}
