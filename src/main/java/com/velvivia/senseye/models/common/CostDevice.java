/*
 * Wraps one device's cost as a string, so it can be read from JSON and passed between Android
 * components. The parcel holds only that one string.
 */
package com.velvivia.senseye.models.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The cost of one device within a billing period.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CostDevice implements Parcelable {

    private String cost;

    public CostDevice() {
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    /**
     * Returns 0 because nothing here is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cost);
    }

    /**
     * Reads the single string that writeToParcel wrote; a null cost comes back as null.
     */
    protected CostDevice(Parcel in) {
        this.cost = in.readString();
    }

    /**
     * Android finds this static CREATOR by name when it rebuilds CostDevice objects or arrays from
     * a Parcel.
     */
    public static final Parcelable.Creator<CostDevice> CREATOR = new Parcelable.Creator<CostDevice>() {
        @Override
        public CostDevice createFromParcel(Parcel source) {
            return new CostDevice(source);
        }

        @Override
        public CostDevice[] newArray(int size) {
            return new CostDevice[size];
        }
    };
}
