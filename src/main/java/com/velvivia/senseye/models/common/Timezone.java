/*
 * Holds one time-zone row as Jackson reads it from the server, ignoring unknown keys.
 */
package com.velvivia.senseye.models.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A time zone of the lookup table.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Timezone {

    private String id;
    private String description;

    /**
     * Jackson needs this no-argument constructor to create the object before it calls the setters.
     */
    public Timezone() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
