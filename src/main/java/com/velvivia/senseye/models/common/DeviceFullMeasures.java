/*
 * Groups 26 DeviceSingleMeasure readings and a time string into one snapshot object, which Jackson
 * binds from JSON and Android passes as a Parcelable. Each reading is a nested object written with
 * writeParcelable and read back with readParcelable. writeToParcel and the Parcel constructor must
 * therefore list all 27 fields in the same order. A reading absent from the JSON stays null. As a
 * CoreEntity it returns null for both entity id and name.
 */
package com.velvivia.senseye.models.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velvivia.senseye.models.CoreEntity;
import com.velvivia.senseye.models.xml.common.DeviceSingleMeasure;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceFullMeasures implements Parcelable, CoreEntity {

    /**
     * Each DeviceSingleMeasure field holds one nested measure object and may be null. Getters
     * return the stored reference and setters store the given one, with no copying in this class.
     */
    private DeviceSingleMeasure vrms;

    private DeviceSingleMeasure irms;

    private DeviceSingleMeasure apparentPower;

    private DeviceSingleMeasure activePower;

    private DeviceSingleMeasure reactivePowerInd;

    private DeviceSingleMeasure reactivePowerCap;

    private DeviceSingleMeasure frequency;

    private DeviceSingleMeasure powerFactor;

    private DeviceSingleMeasure activeEnergy;

    private DeviceSingleMeasure reactiveEnergyInd;

    private DeviceSingleMeasure reactiveEnergyCap;

    /**
     * ss, te and hu sit between reactiveEnergyCap and thd, and keep that same place in the parcel
     * order.
     */
    private DeviceSingleMeasure ss;

    private DeviceSingleMeasure te;

    private DeviceSingleMeasure hu;

    /**
     * thd leads a group of six fields: thd, thd_ar1, thd_ar3, thd_ar5, thd_ar7 and thd_ar9. Only
     * odd suffixes appear.
     */
    private DeviceSingleMeasure thd;

    private DeviceSingleMeasure thd_ar1;

    private DeviceSingleMeasure thd_ar3;

    private DeviceSingleMeasure thd_ar5;

    private DeviceSingleMeasure thd_ar7;

    private DeviceSingleMeasure thd_ar9;

    /**
     * thd_v and thd_ar1_v through thd_ar9_v mirror the group above one for one with a _v suffix.
     * They are parcelled right after that group, in the same suffix order.
     */
    private DeviceSingleMeasure thd_v;

    private DeviceSingleMeasure thd_ar1_v;

    private DeviceSingleMeasure thd_ar3_v;

    private DeviceSingleMeasure thd_ar5_v;

    private DeviceSingleMeasure thd_ar7_v;

    private DeviceSingleMeasure thd_ar9_v;

    /**
     * Kept as a raw string with no parsing or format check. It is the last value in the parcel.
     */
    private String time;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * The no-argument constructor Jackson uses before calling setters. Every field starts null.
     */
    public DeviceFullMeasures() {
    }

    public DeviceSingleMeasure getVrms() {
        return vrms;
    }

    public void setVrms(DeviceSingleMeasure vrms) {
        this.vrms = vrms;
    }

    public DeviceSingleMeasure getIrms() {
        return irms;
    }

    public void setIrms(DeviceSingleMeasure irms) {
        this.irms = irms;
    }

    public DeviceSingleMeasure getApparentPower() {
        return apparentPower;
    }

    public void setApparentPower(DeviceSingleMeasure apparentPower) {
        this.apparentPower = apparentPower;
    }

    public DeviceSingleMeasure getActivePower() {
        return activePower;
    }

    public void setActivePower(DeviceSingleMeasure activePower) {
        this.activePower = activePower;
    }

    public DeviceSingleMeasure getReactivePowerInd() {
        return reactivePowerInd;
    }

    public void setReactivePowerInd(DeviceSingleMeasure reactivePowerInd) {
        this.reactivePowerInd = reactivePowerInd;
    }

    public DeviceSingleMeasure getReactivePowerCap() {
        return reactivePowerCap;
    }

    public void setReactivePowerCap(DeviceSingleMeasure reactivePowerCap) {
        this.reactivePowerCap = reactivePowerCap;
    }

    public DeviceSingleMeasure getFrequency() {
        return frequency;
    }

    public void setFrequency(DeviceSingleMeasure frequency) {
        this.frequency = frequency;
    }

    public DeviceSingleMeasure getPowerFactor() {
        return powerFactor;
    }

    public void setPowerFactor(DeviceSingleMeasure powerFactor) {
        this.powerFactor = powerFactor;
    }

    public DeviceSingleMeasure getActiveEnergy() {
        return activeEnergy;
    }

    public void setActiveEnergy(DeviceSingleMeasure activeEnergy) {
        this.activeEnergy = activeEnergy;
    }

    public DeviceSingleMeasure getReactiveEnergyInd() {
        return reactiveEnergyInd;
    }

    public void setReactiveEnergyInd(DeviceSingleMeasure reactiveEnergyInd) {
        this.reactiveEnergyInd = reactiveEnergyInd;
    }

    public DeviceSingleMeasure getReactiveEnergyCap() {
        return reactiveEnergyCap;
    }

    public void setReactiveEnergyCap(DeviceSingleMeasure reactiveEnergyCap) {
        this.reactiveEnergyCap = reactiveEnergyCap;
    }

    public DeviceSingleMeasure getSs() {
        return ss;
    }

    public void setSs(DeviceSingleMeasure ss) {
        this.ss = ss;
    }

    public DeviceSingleMeasure getTe() {
        return te;
    }

    public void setTe(DeviceSingleMeasure te) {
        this.te = te;
    }

    public DeviceSingleMeasure getHu() {
        return hu;
    }

    public void setHu(DeviceSingleMeasure hu) {
        this.hu = hu;
    }

    public DeviceSingleMeasure getThd() {
        return thd;
    }

    public void setThd(DeviceSingleMeasure thd) {
        this.thd = thd;
    }

    /**
     * The underscore getters and setters from here down pair one to one with the fields of the
     * same names.
     */
    public DeviceSingleMeasure getThd_ar1() {
        return thd_ar1;
    }

    public void setThd_ar1(DeviceSingleMeasure thd_ar1) {
        this.thd_ar1 = thd_ar1;
    }

    public DeviceSingleMeasure getThd_ar3() {
        return thd_ar3;
    }

    public void setThd_ar3(DeviceSingleMeasure thd_ar3) {
        this.thd_ar3 = thd_ar3;
    }

    public DeviceSingleMeasure getThd_ar5() {
        return thd_ar5;
    }

    public void setThd_ar5(DeviceSingleMeasure thd_ar5) {
        this.thd_ar5 = thd_ar5;
    }

    public DeviceSingleMeasure getThd_ar7() {
        return thd_ar7;
    }

    public void setThd_ar7(DeviceSingleMeasure thd_ar7) {
        this.thd_ar7 = thd_ar7;
    }

    public DeviceSingleMeasure getThd_ar9() {
        return thd_ar9;
    }

    public void setThd_ar9(DeviceSingleMeasure thd_ar9) {
        this.thd_ar9 = thd_ar9;
    }

    public DeviceSingleMeasure getThd_v() {
        return thd_v;
    }

    public void setThd_v(DeviceSingleMeasure thd_v) {
        this.thd_v = thd_v;
    }

    public DeviceSingleMeasure getThd_ar1_v() {
        return thd_ar1_v;
    }

    public void setThd_ar1_v(DeviceSingleMeasure thd_ar1_v) {
        this.thd_ar1_v = thd_ar1_v;
    }

    public DeviceSingleMeasure getThd_ar3_v() {
        return thd_ar3_v;
    }

    public void setThd_ar3_v(DeviceSingleMeasure thd_ar3_v) {
        this.thd_ar3_v = thd_ar3_v;
    }

    public DeviceSingleMeasure getThd_ar5_v() {
        return thd_ar5_v;
    }

    public void setThd_ar5_v(DeviceSingleMeasure thd_ar5_v) {
        this.thd_ar5_v = thd_ar5_v;
    }

    public DeviceSingleMeasure getThd_ar7_v() {
        return thd_ar7_v;
    }

    public void setThd_ar7_v(DeviceSingleMeasure thd_ar7_v) {
        this.thd_ar7_v = thd_ar7_v;
    }

    public DeviceSingleMeasure getThd_ar9_v() {
        return thd_ar9_v;
    }

    public void setThd_ar9_v(DeviceSingleMeasure thd_ar9_v) {
        this.thd_ar9_v = thd_ar9_v;
    }


    /**
     * Returns 0 because no field carries a file descriptor, and nested measures are written
     * inline.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each writeParcelable call records the nested object's class name and then that object's own
     * writeToParcel output. A null field gets only a null marker, so null readings come back as
     * null. flags is passed down unchanged to every nested write.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.vrms, flags);
        dest.writeParcelable(this.irms, flags);
        dest.writeParcelable(this.apparentPower, flags);
        dest.writeParcelable(this.activePower, flags);
        dest.writeParcelable(this.reactivePowerInd, flags);
        dest.writeParcelable(this.reactivePowerCap, flags);
        dest.writeParcelable(this.frequency, flags);
        dest.writeParcelable(this.powerFactor, flags);
        dest.writeParcelable(this.activeEnergy, flags);
        dest.writeParcelable(this.reactiveEnergyInd, flags);
        dest.writeParcelable(this.reactiveEnergyCap, flags);
        dest.writeParcelable(this.ss, flags);
        dest.writeParcelable(this.te, flags);
        dest.writeParcelable(this.hu, flags);
        dest.writeParcelable(this.thd, flags);
        dest.writeParcelable(this.thd_ar1, flags);
        dest.writeParcelable(this.thd_ar3, flags);
        dest.writeParcelable(this.thd_ar5, flags);
        dest.writeParcelable(this.thd_ar7, flags);
        dest.writeParcelable(this.thd_ar9, flags);
        dest.writeParcelable(this.thd_v, flags);
        dest.writeParcelable(this.thd_ar1_v, flags);
        dest.writeParcelable(this.thd_ar3_v, flags);
        dest.writeParcelable(this.thd_ar5_v, flags);
        dest.writeParcelable(this.thd_ar7_v, flags);
        dest.writeParcelable(this.thd_ar9_v, flags);
        // time is written last, after all 26 measures. The constructor reads it last, so moving it
        // here alone would misalign the read.
        dest.writeString(this.time);
    }

    /**
     * Reads the 26 measures and then time, in write order. readParcelable needs a class loader to
     * find the nested class's CREATOR, and DeviceSingleMeasure's own loader is used for every
     * field.
     */
    protected DeviceFullMeasures(Parcel in) {
        // Example: if vrms was null when written, readParcelable returns null here. irms is still
        // read from the correct place, because the null marker took vrms's slot in the stream.
        this.vrms = in.readParcelable(DeviceSingleMeasure.class.getClassLoader());
        this.irms = in.readParcelable(DeviceSingleMeasure.class.getClassLoader());
        this.apparentPower = in.readParcelable(DeviceSingleMeasure.class.getClassLoader());
        this.activePower = in.readParcelable(DeviceSingleMeasure.class.getClassLoader());
        this.reactivePowerInd = in.readParcelable(DeviceSingleMeasure.class.getClassLoader());
        this.reactivePowerCap = in.readParcelable(DeviceSingleMeasure.class.getClassLoader());
        this.frequency = in.readParcelable(DeviceSingleMeasure.class.getClassLoader());
        this.powerFactor = in.readParcelable(DeviceSingleMeasure.class.getClassLoader());
        this.activeEnergy = in.readParcelable(DeviceSingleMeasure.class.getClassLoader());
        this.reactiveEnergyInd = in.readParcelable(DeviceSingleMeasure.class.getClassLoader());
        this.reactiveEnergyCap = in.readParcelable(DeviceSingleMeasure.class.getClassLoader());
        this.ss = in.readParcelable(DeviceSingleMeasure.class.getClassLoader());
        this.te = in.readParcelable(DeviceSingleMeasure.class.getClassLoader());
        this.hu = in.readParcelable(DeviceSingleMeasure.class.getClassLoader());
        this.thd = in.readParcelable(DeviceSingleMeasure.class.getClassLoader());
        this.thd_ar1 = in.readParcelable(DeviceSingleMeasure.class.getClassLoader());
        this.thd_ar3 = in.readParcelable(DeviceSingleMeasure.class.getClassLoader());
        this.thd_ar5 = in.readParcelable(DeviceSingleMeasure.class.getClassLoader());
        this.thd_ar7 = in.readParcelable(DeviceSingleMeasure.class.getClassLoader());
        this.thd_ar9 = in.readParcelable(DeviceSingleMeasure.class.getClassLoader());
        this.thd_v = in.readParcelable(DeviceSingleMeasure.class.getClassLoader());
        this.thd_ar1_v = in.readParcelable(DeviceSingleMeasure.class.getClassLoader());
        this.thd_ar3_v = in.readParcelable(DeviceSingleMeasure.class.getClassLoader());
        this.thd_ar5_v = in.readParcelable(DeviceSingleMeasure.class.getClassLoader());
        this.thd_ar7_v = in.readParcelable(DeviceSingleMeasure.class.getClassLoader());
        this.thd_ar9_v = in.readParcelable(DeviceSingleMeasure.class.getClassLoader());
        this.time = in.readString();
    }

    /**
     * Android finds this static CREATOR field by name to rebuild snapshots from a Parcel. newArray
     * allocates an array of nulls of the given size.
     */
    public static final Creator<DeviceFullMeasures> CREATOR = new Creator<DeviceFullMeasures>() {
        @Override
        public DeviceFullMeasures createFromParcel(Parcel source) {
            return new DeviceFullMeasures(source);
        }

        @Override
        public DeviceFullMeasures[] newArray(int size) {
            return new DeviceFullMeasures[size];
        }
    };

    /**
     * Always null, because this type has no id field of its own.
     */
    @Override
    public String getEntityId() {
        return null;
    }

    /**
     * Always null as well, so code that reads CoreEntity names must handle null for this type.
     */
    @Override
    public String getName() {
        return null;
    }
}
