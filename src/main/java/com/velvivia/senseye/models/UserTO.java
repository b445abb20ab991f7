/*
 * Server answer holding the result status and one User record; unknown JSON keys are skipped, and
 * user stays null when the answer carries none.
 */
package com.velvivia.senseye.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velvivia.senseye.models.common.Meta;
import com.velvivia.senseye.models.common.User;

/**
 * The signed-in user, or the user asked for.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserTO {

    private Meta meta;
    private User user;

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
