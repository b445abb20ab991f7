package com.velvivia.senseye.models;

import com.velvivia.senseye.models.common.DeviceType;

import java.util.List;

/**
 * Lookup table of the device types, from the bundled asset or the server.
 */
public class DeviceTypesTO extends BaseMasterDataTO {

    private List<DeviceType> deviceTypes;

    public List<DeviceType> getDeviceTypes() {
        return deviceTypes;
    }

    public void setDeviceTypes(List<DeviceType> deviceTypes) {
        this.deviceTypes = deviceTypes;
    }


    /**
     * Null and an empty list both count as empty.
     */
    @Override
    public boolean isEmpty() {
        return deviceTypes == null || deviceTypes.isEmpty();
    }
}
