/*
 * Server answer for one device: meta holds the result status and device holds the device record.
 * Unknown JSON keys are skipped, and a field missing from the answer stays null.
 */
package com.velvivia.senseye.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velvivia.senseye.models.common.Device;
import com.velvivia.senseye.models.common.Meta;

/**
 * One device of the user, with its LAN address.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceDetailsTO {

    private Meta meta;
    private Device device;

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }
}
