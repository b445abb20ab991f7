package com.velvivia.senseye.models.common;

/**
 * A mobile network operator the meter can use: its code (MCC + MNC, e.g. "21401") and name.
 */
public class IspType {

    private String code;
    private String name;

    public IspType(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
