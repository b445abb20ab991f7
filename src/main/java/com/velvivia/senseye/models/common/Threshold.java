/*
 * Models a device limit as five strings that Jackson binds from the server reply, skipping unknown
 * keys, and that Parcel carries between Android components. writeToParcel and Threshold(Parcel)
 * must keep the same field order.
 */
package com.velvivia.senseye.models.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A limit of a device: its value and whether it is active (status "true").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Threshold implements Parcelable {

    private String id;
    /**
     * The underscored getter and setter keep this field bound to the JSON key device_id.
     */
    private String device_id;
    private String description;
    /**
     * Held as text, so a caller that needs a number must parse it and handle null or non-numeric
     * text.
     */
    private String value;
    private String status;

    public Threshold() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order id, device_id, description, value, status, and the Parcel
        // constructor reads them in the same order, since Parcel strings carry no names.
        dest.writeString(this.id);
        dest.writeString(this.device_id);
        dest.writeString(this.description);
        dest.writeString(this.value);
        dest.writeString(this.status);
    }

    protected Threshold(Parcel in) {
        this.id = in.readString();
        this.device_id = in.readString();
        this.description = in.readString();
        this.value = in.readString();
        this.status = in.readString();
    }

    /**
     * Lets Android rebuild a Threshold, or an array of them, from a Parcel.
     */
    public static final Parcelable.Creator<Threshold> CREATOR = new Parcelable.Creator<Threshold>() {
        @Override
        public Threshold createFromParcel(Parcel source) {
            return new Threshold(source);
        }

        @Override
        public Threshold[] newArray(int size) {
            return new Threshold[size];
        }
    };
}
