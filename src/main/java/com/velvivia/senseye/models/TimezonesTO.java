package com.velvivia.senseye.models;

import com.velvivia.senseye.models.common.Timezone;

import java.util.List;

/**
 * Lookup table of the time zones, from the bundled asset or the server.
 */
public class TimezonesTO extends BaseMasterDataTO {

    private List<Timezone> timezones;

    public List<Timezone> getTimezones() {
        return timezones;
    }

    public void setTimezones(List<Timezone> timezones) {
        this.timezones = timezones;
    }


    /**
     * Null and an empty list both count as empty.
     */
    @Override
    public boolean isEmpty() {
        return timezones == null || timezones.isEmpty();
    }
}
