/*
 * Models one on/off schedule of a plug entirely as strings, so it maps directly to JSON and can
 * move between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * handle the thirteen fields in the same order, because a Parcel carries no field names. Day and
 * repeat flags start as "false" and start/stop as empty, while id, idDevice and active start null.
 */
package com.velvivia.senseye.models.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A programmed on/off period of a plug: start and stop hours, the days it applies to and
 * whether it repeats and is active (the flags are "true"/"false" strings). A new alarm has empty
 * hours and every flag "false".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Alarm implements Parcelable {

    private String id;
    private String idDevice;
    private String start = "";
    private String stop = "";
    private String repeat = "false";
    private String mo = "false";
    private String tue = "false";
    private String we = "false";
    private String thu = "false";
    private String fri = "false";
    private String sat = "false";
    private String sun = "false";
    /**
     * Unlike the other flags, active has no default and stays null until it is set or read from
     * JSON.
     */
    private String active;

    /**
     * Jackson needs this no-argument constructor to create the object, and the field defaults
     * above apply before the setters run.
     */
    public Alarm() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdDevice() {
        return idDevice;
    }

    public void setIdDevice(String idDevice) {
        this.idDevice = idDevice;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getStop() {
        return stop;
    }

    public void setStop(String stop) {
        this.stop = stop;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public String getMo() {
        return mo;
    }

    public void setMo(String mo) {
        this.mo = mo;
    }

    public String getTue() {
        return tue;
    }

    public void setTue(String tue) {
        this.tue = tue;
    }

    public String getWe() {
        return we;
    }

    public void setWe(String we) {
        this.we = we;
    }

    public String getThu() {
        return thu;
    }

    public void setThu(String thu) {
        this.thu = thu;
    }

    public String getFri() {
        return fri;
    }

    public void setFri(String fri) {
        this.fri = fri;
    }

    public String getSat() {
        return sat;
    }

    public void setSat(String sat) {
        this.sat = sat;
    }

    public String getSun() {
        return sun;
    }

    public void setSun(String sun) {
        this.sun = sun;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel format: adding or moving a field needs the same change in
        // Alarm(Parcel), or every later value is read into the wrong field.
        dest.writeString(this.id);
        dest.writeString(this.idDevice);
        dest.writeString(this.start);
        dest.writeString(this.stop);
        dest.writeString(this.repeat);
        dest.writeString(this.mo);
        dest.writeString(this.tue);
        dest.writeString(this.we);
        dest.writeString(this.thu);
        dest.writeString(this.fri);
        dest.writeString(this.sat);
        dest.writeString(this.sun);
        dest.writeString(this.active);
    }

    /**
     * Reads the values back in writeToParcel order. They replace the field defaults, so a flag
     * written as null comes back as null rather than "false".
     */
    protected Alarm(Parcel in) {
        this.id = in.readString();
        this.idDevice = in.readString();
        this.start = in.readString();
        this.stop = in.readString();
        this.repeat = in.readString();
        this.mo = in.readString();
        this.tue = in.readString();
        this.we = in.readString();
        this.thu = in.readString();
        this.fri = in.readString();
        this.sat = in.readString();
        this.sun = in.readString();
        this.active = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild single Alarm objects and
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel source) {
            return new Alarm(source);
        }

        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };
}
