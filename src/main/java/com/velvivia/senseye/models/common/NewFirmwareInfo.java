/*
 * Carries a device's firmware offer as three strings. Jackson fills them from the server reply and
 * ignores extra keys, and Parcel writes and reads them in one fixed order so the offer can pass
 * between Android components.
 */
package com.velvivia.senseye.models.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The firmware the server offers for a device: file name under the firmware host, MD5 hex
 * hash and version (its first character is the major version).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewFirmwareInfo implements Parcelable {

    private String filename;
    private String hash;
    private String version;

    public NewFirmwareInfo() {
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as filename, hash, version, and NewFirmwareInfo(Parcel) reads them in this same
        // order, so a field added to one side must be added to the other at the same place.
        dest.writeString(this.filename);
        dest.writeString(this.hash);
        dest.writeString(this.version);
    }

    protected NewFirmwareInfo(Parcel in) {
        this.filename = in.readString();
        this.hash = in.readString();
        this.version = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild the object and newArray to size arrays of it.
     */
    public static final Parcelable.Creator<NewFirmwareInfo> CREATOR = new Parcelable.Creator<NewFirmwareInfo>() {
        @Override
        public NewFirmwareInfo createFromParcel(Parcel source) {
            return new NewFirmwareInfo(source);
        }

        @Override
        public NewFirmwareInfo[] newArray(int size) {
            return new NewFirmwareInfo[size];
        }
    };
}
