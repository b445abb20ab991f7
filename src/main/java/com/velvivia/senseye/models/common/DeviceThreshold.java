/*
 * Pairs an id with a list of Threshold objects. Jackson binds it and skips unknown keys, and
 * Android passes it between components as a Parcelable, writing and reading id then thresholds.
 * Both CoreEntity methods return null, so the id field is not exposed as an entity id.
 */
package com.velvivia.senseye.models.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velvivia.senseye.models.CoreEntity;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceThreshold implements Parcelable, CoreEntity {

    private String id;
    private List<Threshold> thresholds;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<Threshold> getThresholds() {
        return thresholds;
    }

    public void setThresholds(List<Threshold> thresholds) {
        this.thresholds = thresholds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // Each Threshold goes through its own writeToParcel, and the constructor rebuilds the list
        // with Threshold.CREATOR. A null list comes back as null, not empty.
        dest.writeTypedList(this.thresholds);
    }

    @SuppressWarnings("WeakerAccess")
    public DeviceThreshold() {
    }

    protected DeviceThreshold(Parcel in) {
        this.id = in.readString();
        this.thresholds = in.createTypedArrayList(Threshold.CREATOR);
    }

    public static final Parcelable.Creator<DeviceThreshold> CREATOR = new Parcelable.Creator<DeviceThreshold>() {
        @Override
        public DeviceThreshold createFromParcel(Parcel source) {
            return new DeviceThreshold(source);
        }

        @Override
        public DeviceThreshold[] newArray(int size) {
            return new DeviceThreshold[size];
        }
    };

    /**
     * Returns null even when id is set. The id is only reachable through getId.
     */
    @Override
    public String getEntityId() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }
}
