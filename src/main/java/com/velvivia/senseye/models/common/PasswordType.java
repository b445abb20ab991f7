package com.velvivia.senseye.models.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A Wi-Fi key type of the lookup table; its id is sent to the meter as typekey.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PasswordType {

    private String id;
    private String name;

    public PasswordType() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
