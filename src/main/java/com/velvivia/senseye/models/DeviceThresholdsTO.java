/*
 * Server answer with a device's limits: meta carries the result status and device holds the
 * DeviceThreshold record. Keys missing from the JSON leave their field null, and unknown keys are
 * ignored.
 */
package com.velvivia.senseye.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velvivia.senseye.models.common.DeviceThreshold;
import com.velvivia.senseye.models.common.Meta;

/**
 * The limits of one device.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceThresholdsTO {

    private Meta meta;
    private DeviceThreshold device;

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public DeviceThreshold getDevice() {
        return device;
    }

    public void setDevice(DeviceThreshold device) {
        this.device = device;
    }
}
