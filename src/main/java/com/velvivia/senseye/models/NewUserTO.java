/*
 * Keeps only the Meta status of a registration answer; every other JSON key is ignored, and meta
 * stays null if absent.
 */
package com.velvivia.senseye.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velvivia.senseye.models.common.Meta;

/**
 * Answer of a user registration.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewUserTO {

    private Meta meta;

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }
}
