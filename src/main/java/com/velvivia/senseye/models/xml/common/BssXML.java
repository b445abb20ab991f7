/*
 * Maps a "bss" XML element onto five public fields using Simple XML annotations, and lets the
 * result pass between Android components as a Parcelable. Every element is optional. An absent
 * entry leaves the name null and the integers at 0. Writing and reading the parcel must follow one
 * fixed field order.
 */
package com.velvivia.senseye.models.xml.common;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="bss")
public class BssXML implements Parcelable {

    @Element(name = "name", required = false)
    public String name;

    @Element(name = "privacy", required = false)
    public int privacy;

    @Element(name = "strength", required = false)
    public int strength;

    @Element(name = "valid", required = false)
    public int valid;

    @Element(name = "wlan", required = false)
    public int wlan;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrivacy() {
        return privacy;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    public int getStrength() {
        return strength;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public int getValid() {
        return valid;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    public int getWlan() {
        return wlan;
    }

    public void setWlan(int wlan) {
        this.wlan = wlan;
    }

    @Override
    public int describeContents() {
        // Returning 0 tells Android the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is valid, name, privacy, wlan, strength, which differs from the
        // declaration order. The Parcel constructor reads in exactly this order, so change both
        // together or values land in the wrong fields.
        dest.writeInt(this.valid);
        dest.writeString(this.name);
        dest.writeInt(this.privacy);
        dest.writeInt(this.wlan);
        dest.writeInt(this.strength);
    }

    /**
     * Leaves name null and the three other integers at 0 until they are set.
     */
    public BssXML() {
    }

    protected BssXML(Parcel in) {
        this.valid = in.readInt();
        this.name = in.readString();
        this.privacy = in.readInt();
        this.wlan = in.readInt();
        this.strength = in.readInt();
    }

    public static final Parcelable.Creator<BssXML> CREATOR = new Parcelable.Creator<BssXML>() {
        @Override
        public BssXML createFromParcel(Parcel source) {
            return new BssXML(source);
        }

        @Override
        public BssXML[] newArray(int size) {
            return new BssXML[size];
        }
    };
}
