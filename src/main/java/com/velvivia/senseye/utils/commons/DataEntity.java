/*
 * Holds one set of electrical readings for a phase or channel, all as strings. The object is built
 * either through the twenty-four-argument constructor or field by field through the setters, and
 * it moves between Android components as a Parcel. The Parcel path writes all twenty-five fields
 * in a fixed order, and the Parcel constructor reads them back in that order. Values stay as text
 * throughout, so any parsing into numbers or formatting is left to whoever reads the getters.
 */
package com.velvivia.senseye.utils.commons;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The readings of one phase or channel shown by the power info pages: energies, powers,
 * frequency, current, voltage, power factor, harmonic distortion and the time they were read.
 */
public class DataEntity implements Parcelable {

    /**
     * The reactive energy and the reactive power each come as two fields with Cap and Ind
     * suffixes, and each is filled and parcelled separately.
     */
    private String activeEnergy;
    private String activePower;
    private String apparentPower;
    private String frequency;
    private String irms;
    /**
     * The time of the reading, held as text, sixth in both the constructor's parameter list and
     * the Parcel order.
     */
    private String lastUpdate;
    private String powerFactor;
    private String reactiveEnergyCap;
    private String reactiveEnergyInd;
    private String reactivePowerCap;
    private String reactivePowerInd;
    private String vrms;
    /**
     * The harmonic fields come in two sets of six: those ending in _v and those without. Each set
     * is led by thd_v or thd, followed by ar1, ar3, ar5, ar7 and ar9 in that order.
     */
    private String thd_v;
    private String thd_ar1_v;
    private String thd_ar3_v;
    private String thd_ar5_v;
    private String thd_ar7_v;
    private String thd_ar9_v;
    private String thd;
    private String thd_ar1;
    private String thd_ar3;
    private String thd_ar5;
    private String thd_ar7;
    private String thd_ar9;
    /**
     * The only field the long constructor does not take. It stays null unless setSs is called or a
     * Parcel supplies it, and it is written last in the Parcel.
     */
    private String ss;

    /**
     * An empty instance to be filled through the setters, with every field starting as null.
     */
    public DataEntity() {
    }

    /**
     * Takes the readings in declaration order, except ss. All twenty-four parameters are Strings,
     * so the compiler cannot catch two swapped arguments, and a call site must match this order
     * exactly; for example, the sixth argument always lands in lastUpdate.
     */
    public DataEntity(String activeEnergy, String activePower, String apparentPower, String frequency,
                      String irms, String lastUpdate, String powerFactor, String reactiveEnergyCap,
                      String reactiveEnergyInd, String reactivePowerCap, String reactivePowerInd, String vrms,
                      String thd_v, String thd_ar1_v, String thd_ar3_v, String thd_ar5_v,
                      String thd_ar7_v, String thd_ar9_v, String thd, String thd_ar1,
                      String thd_ar3, String thd_ar5, String thd_ar7, String thd_ar9) {
        this.activeEnergy = activeEnergy;
        this.activePower = activePower;
        this.apparentPower = apparentPower;
        this.frequency = frequency;
        this.irms = irms;
        this.lastUpdate = lastUpdate;
        this.powerFactor = powerFactor;
        this.reactiveEnergyCap = reactiveEnergyCap;
        this.reactiveEnergyInd = reactiveEnergyInd;
        this.reactivePowerCap = reactivePowerCap;
        this.reactivePowerInd = reactivePowerInd;
        this.vrms = vrms;
        this.thd_v = thd_v;
        this.thd_ar1_v = thd_ar1_v;
        this.thd_ar3_v = thd_ar3_v;
        this.thd_ar5_v = thd_ar5_v;
        this.thd_ar7_v = thd_ar7_v;
        this.thd_ar9_v = thd_ar9_v;
        this.thd = thd;
        this.thd_ar1 = thd_ar1;
        this.thd_ar3 = thd_ar3;
        this.thd_ar5 = thd_ar5;
        this.thd_ar7 = thd_ar7;
        this.thd_ar9 = thd_ar9;
    }

    /**
     * Getters return the stored text unchanged, and an unset field returns null rather than an
     * empty string or zero.
     */
    public String getActiveEnergy() {
        return activeEnergy;
    }

    public void setActiveEnergy(String activeEnergy) {
        this.activeEnergy = activeEnergy;
    }

    public String getActivePower() {
        return activePower;
    }

    public void setActivePower(String activePower) {
        this.activePower = activePower;
    }

    public String getApparentPower() {
        return apparentPower;
    }

    public void setApparentPower(String apparentPower) {
        this.apparentPower = apparentPower;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getIrms() {
        return irms;
    }

    public void setIrms(String irms) {
        this.irms = irms;
    }

    /**
     * Returns the reading time as it was given, without parsing or formatting.
     */
    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getPowerFactor() {
        return powerFactor;
    }

    public void setPowerFactor(String powerFactor) {
        this.powerFactor = powerFactor;
    }

    public String getReactiveEnergyCap() {
        return reactiveEnergyCap;
    }

    public void setReactiveEnergyCap(String reactiveEnergyCap) {
        this.reactiveEnergyCap = reactiveEnergyCap;
    }

    public String getReactiveEnergyInd() {
        return reactiveEnergyInd;
    }

    public void setReactiveEnergyInd(String reactiveEnergyInd) {
        this.reactiveEnergyInd = reactiveEnergyInd;
    }

    public String getReactivePowerCap() {
        return reactivePowerCap;
    }

    public void setReactivePowerCap(String reactivePowerCap) {
        this.reactivePowerCap = reactivePowerCap;
    }

    public String getReactivePowerInd() {
        return reactivePowerInd;
    }

    public void setReactivePowerInd(String reactivePowerInd) {
        this.reactivePowerInd = reactivePowerInd;
    }

    public String getVrms() {
        return vrms;
    }

    public void setVrms(String vrms) {
        this.vrms = vrms;
    }

    public String getThd_v() {
        return thd_v;
    }

    public void setThd_v(String thd_v) {
        this.thd_v = thd_v;
    }

    public String getThd_ar1_v() {
        return thd_ar1_v;
    }

    public void setThd_ar1_v(String thd_ar1_v) {
        this.thd_ar1_v = thd_ar1_v;
    }

    public String getThd_ar3_v() {
        return thd_ar3_v;
    }

    public void setThd_ar3_v(String thd_ar3_v) {
        this.thd_ar3_v = thd_ar3_v;
    }

    public String getThd_ar5_v() {
        return thd_ar5_v;
    }

    public void setThd_ar5_v(String thd_ar5_v) {
        this.thd_ar5_v = thd_ar5_v;
    }

    public String getThd_ar7_v() {
        return thd_ar7_v;
    }

    public void setThd_ar7_v(String thd_ar7_v) {
        this.thd_ar7_v = thd_ar7_v;
    }

    public String getThd_ar9_v() {
        return thd_ar9_v;
    }

    public void setThd_ar9_v(String thd_ar9_v) {
        this.thd_ar9_v = thd_ar9_v;
    }

    /**
     * thd and its ar fields form the set without the _v suffix, and they are parcelled after the
     * _v set.
     */
    public String getThd() {
        return thd;
    }

    public void setThd(String thd) {
        this.thd = thd;
    }

    public String getThd_ar1() {
        return thd_ar1;
    }

    public void setThd_ar1(String thd_ar1) {
        this.thd_ar1 = thd_ar1;
    }

    public String getThd_ar3() {
        return thd_ar3;
    }

    public void setThd_ar3(String thd_ar3) {
        this.thd_ar3 = thd_ar3;
    }

    public String getThd_ar5() {
        return thd_ar5;
    }

    public void setThd_ar5(String thd_ar5) {
        this.thd_ar5 = thd_ar5;
    }

    public String getThd_ar7() {
        return thd_ar7;
    }

    public void setThd_ar7(String thd_ar7) {
        this.thd_ar7 = thd_ar7;
    }

    public String getThd_ar9() {
        return thd_ar9;
    }

    public void setThd_ar9(String thd_ar9) {
        this.thd_ar9 = thd_ar9;
    }

    /**
     * ss has accessors like every other field, and besides a Parcel these are its only way in.
     */
    public String getSs() {
        return ss;
    }

    public void setSs(String ss) {
        this.ss = ss;
    }

    @Override
    public int describeContents() {
        // Zero, since the object holds no file descriptors, only strings.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes twenty-five strings in declaration order, with ss last. Parcel stores them by
        // position only, so this list and the reads in DataEntity(Parcel) must stay line for line
        // in step, or every later field shifts by one.
        dest.writeString(this.activeEnergy);
        dest.writeString(this.activePower);
        dest.writeString(this.apparentPower);
        dest.writeString(this.frequency);
        dest.writeString(this.irms);
        dest.writeString(this.lastUpdate);
        dest.writeString(this.powerFactor);
        dest.writeString(this.reactiveEnergyCap);
        dest.writeString(this.reactiveEnergyInd);
        dest.writeString(this.reactivePowerCap);
        dest.writeString(this.reactivePowerInd);
        dest.writeString(this.vrms);
        dest.writeString(this.thd_v);
        dest.writeString(this.thd_ar1_v);
        dest.writeString(this.thd_ar3_v);
        dest.writeString(this.thd_ar5_v);
        dest.writeString(this.thd_ar7_v);
        dest.writeString(this.thd_ar9_v);
        dest.writeString(this.thd);
        dest.writeString(this.thd_ar1);
        dest.writeString(this.thd_ar3);
        dest.writeString(this.thd_ar5);
        dest.writeString(this.thd_ar7);
        dest.writeString(this.thd_ar9);
        // Written after thd_ar9 even though the long constructor never sets it, so a null ss still
        // takes its slot and keeps the reader aligned.
        dest.writeString(this.ss);
    }

    protected DataEntity(Parcel in) {
        // Reads the strings back in exactly the write order; a field read out of place gets its
        // neighbour's value rather than raising an error.
        this.activeEnergy = in.readString();
        this.activePower = in.readString();
        this.apparentPower = in.readString();
        this.frequency = in.readString();
        this.irms = in.readString();
        this.lastUpdate = in.readString();
        this.powerFactor = in.readString();
        this.reactiveEnergyCap = in.readString();
        this.reactiveEnergyInd = in.readString();
        this.reactivePowerCap = in.readString();
        this.reactivePowerInd = in.readString();
        this.vrms = in.readString();
        this.thd_v = in.readString();
        this.thd_ar1_v = in.readString();
        this.thd_ar3_v = in.readString();
        this.thd_ar5_v = in.readString();
        this.thd_ar7_v = in.readString();
        this.thd_ar9_v = in.readString();
        this.thd = in.readString();
        this.thd_ar1 = in.readString();
        this.thd_ar3 = in.readString();
        this.thd_ar5 = in.readString();
        this.thd_ar7 = in.readString();
        this.thd_ar9 = in.readString();
        // Read last to match its write, so ss survives the trip even though the long constructor
        // never sets it.
        this.ss = in.readString();
    }

    /**
     * Android uses createFromParcel to rebuild a DataEntity from a Parcel, and newArray to
     * allocate arrays when a list or array of them is unparcelled.
     */
    public static final Parcelable.Creator<DataEntity> CREATOR = new Parcelable.Creator<DataEntity>() {
        @Override
        public DataEntity createFromParcel(Parcel source) {
            return new DataEntity(source);
        }

        @Override
        public DataEntity[] newArray(int size) {
            return new DataEntity[size];
        }
    };
}
