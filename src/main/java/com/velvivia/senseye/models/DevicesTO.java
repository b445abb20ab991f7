/*
 * Holds a list of devices plus a Meta block and can be passed between Android components as a
 * Parcelable. writeToParcel writes the list and then the meta. The protected Parcel constructor,
 * used through CREATOR, reads them back in the same order, so both methods must keep matching
 * positions.
 */
package com.velvivia.senseye.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.velvivia.senseye.models.common.Device;
import com.velvivia.senseye.models.common.Meta;

import java.util.ArrayList;
import java.util.List;

public class DevicesTO implements Parcelable {

    public DevicesTO() {
    }

    public List<Device> getDevices() {
        return devices;
    }

    public void setDevices(List<Device> devices) {
        this.devices = devices;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    private List<Device> devices;
    private Meta meta;

    public static final Creator<DevicesTO> CREATOR = new Creator<DevicesTO>() {
        public DevicesTO createFromParcel(Parcel source) {
            return new DevicesTO(source);
        }

        public DevicesTO[] newArray(int size) {
            return new DevicesTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable methods
     */

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every Device in the list must be a type that Parcel's generic list writing can handle.
        dest.writeList(this.devices);
        dest.writeParcelable(this.meta, 0);
    }

    protected DevicesTO(Parcel in) {
        // An empty list is created first because readList fills a given list; Device's class
        // loader rebuilds each entry.
        this.devices = new ArrayList<Device>();
        in.readList(this.devices, Device.class.getClassLoader());
        this.meta = in.readParcelable(Meta.class.getClassLoader());
    }
}
