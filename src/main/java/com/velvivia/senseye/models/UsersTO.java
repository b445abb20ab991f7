/*
 * Server answer holding the result status and the list of managed users; unknown JSON keys are
 * ignored, and a missing list stays null, not empty.
 */
package com.velvivia.senseye.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velvivia.senseye.models.common.Meta;
import com.velvivia.senseye.models.common.User;

import java.util.List;

/**
 * The users the signed-in administrator manages.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UsersTO {

    private Meta meta;
    private List<User> users;

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }
}
