/*
 * Base for master-data responses. It holds a Meta block and a timestamp string, gives subclasses
 * helpers to write them to and read them from a Parcel, and makes each subclass decide when it
 * holds no data.
 */
package com.velvivia.senseye.models;

import android.os.Parcel;

import com.velvivia.senseye.models.common.Meta;

public abstract class BaseMasterDataTO {

    private Meta meta;
    private String timestamp;

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public Meta getMeta() {
        return meta;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Writes meta and then timestamp; readFromParcel reads in this same order.
        dest.writeParcelable(this.meta, flags);
        dest.writeString(this.timestamp);
    }

    public void readFromParcel(Parcel in) {
        this.meta = in.readParcelable(Meta.class.getClassLoader());
        this.timestamp = in.readString();
    }

    /**
     * Each subclass judges emptiness from its own payload.
     */
    public abstract boolean isEmpty();
}
