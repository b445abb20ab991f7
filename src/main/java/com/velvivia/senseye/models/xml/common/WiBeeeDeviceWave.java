/*
 * Carries a device model, a software version and six waveform strings labelled V1, I1, V2, I2, V3
 * and I3. Each waveform is paired with an integer sampling value and an integer length. It has no
 * mapping annotations: callers fill the public fields directly or through the accessors, and the
 * object moves between Android components as a Parcelable. The parcel writer and the Parcel
 * constructor walk the channels in one fixed order, and that order is the only contract between
 * them.
 */
package com.velvivia.senseye.models.xml.common;

import android.os.Parcel;
import android.os.Parcelable;

public class WiBeeeDeviceWave  implements Parcelable{

    public static final int PHASE_TOTAL = -1;

    public String model;
    public String softVersion;
    /**
     * Each channel's samples are held as one string that this class never parses, so whoever fills
     * it decides the format.
     */
    public String waveform_V1;
    public String waveform_I1;
    public String waveform_V2;
    public String waveform_I2;
    public String waveform_V3;
    public String waveform_I3;

    /**
     * Sampling and length are plain ints that default to 0 when never set. Nothing here checks
     * them against the matching waveform string.
     */
    public int sampling_V1, length_V1;
    public int sampling_I1, length_I1;
    public int sampling_V2, length_V2;
    public int sampling_I2, length_I2;
    public int sampling_V3, length_V3;
    public int sampling_I3, length_I3;

    /**
     * Every accessor only reads or assigns its matching public field, with no validation.
     */
    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }

    public String getWaveform_V1() {
        return waveform_V1;
    }

    public void setWaveform_V1(String waveform_V1) {
        this.waveform_V1 = waveform_V1;
    }

    public String getWaveform_I1() {
        return waveform_I1;
    }

    public void setWaveform_I1(String waveform_I1) {
        this.waveform_I1 = waveform_I1;
    }

    public String getWaveform_V2() {
        return waveform_V2;
    }

    public void setWaveform_V2(String waveform_V2) {
        this.waveform_V2 = waveform_V2;
    }

    public String getWaveform_I2() {
        return waveform_I2;
    }

    public void setWaveform_I2(String waveform_I2) {
        this.waveform_I2 = waveform_I2;
    }

    public String getWaveform_V3() {
        return waveform_V3;
    }

    public void setWaveform_V3(String waveform_V3) {
        this.waveform_V3 = waveform_V3;
    }

    public String getWaveform_I3() {
        return waveform_I3;
    }

    public void setWaveform_I3(String waveform_I3) {
        this.waveform_I3 = waveform_I3;
    }

    public int getSampling_V1() {
        return sampling_V1;
    }

    public void setSampling_V1(int sampling_V1) {
        this.sampling_V1 = sampling_V1;
    }

    public int getLength_V1() {
        return length_V1;
    }

    public void setLength_V1(int length_V1) {
        this.length_V1 = length_V1;
    }

    public int getSampling_I1() {
        return sampling_I1;
    }

    public void setSampling_I1(int sampling_I1) {
        this.sampling_I1 = sampling_I1;
    }

    public int getLength_I1() {
        return length_I1;
    }

    public void setLength_I1(int length_I1) {
        this.length_I1 = length_I1;
    }

    public int getSampling_V2() {
        return sampling_V2;
    }

    public void setSampling_V2(int sampling_V2) {
        this.sampling_V2 = sampling_V2;
    }

    public int getLength_V2() {
        return length_V2;
    }

    public void setLength_V2(int length_V2) {
        this.length_V2 = length_V2;
    }

    public int getSampling_I2() {
        return sampling_I2;
    }

    public void setSampling_I2(int sampling_I2) {
        this.sampling_I2 = sampling_I2;
    }

    public int getLength_I2() {
        return length_I2;
    }

    public void setLength_I2(int length_I2) {
        this.length_I2 = length_I2;
    }

    public int getSampling_V3() {
        return sampling_V3;
    }

    public void setSampling_V3(int sampling_V3) {
        this.sampling_V3 = sampling_V3;
    }

    public int getLength_V3() {
        return length_V3;
    }

    public void setLength_V3(int length_V3) {
        this.length_V3 = length_V3;
    }

    public int getSampling_I3() {
        return sampling_I3;
    }

    public void setSampling_I3(int sampling_I3) {
        this.sampling_I3 = sampling_I3;
    }

    public int getLength_I3() {
        return length_I3;
    }

    public void setLength_I3(int length_I3) {
        this.length_I3 = length_I3;
    }

    @Override
    public int describeContents() {
        // Returning 0 tells Android the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The layout is model, softVersion, then six groups in the order V1, I1, V2, I2, V3, I3.
        // Each group is written as sampling, length, then waveform. Example: the V1 group takes
        // the third, fourth and fifth values in the parcel.
        dest.writeString(this.model);
        dest.writeString(this.softVersion);
        // The ints come through the getters and the strings straight from the fields. Both yield
        // the stored values, because the getters only return their field.
        dest.writeInt(this.getSampling_V1());
        dest.writeInt(this.getLength_V1());
        dest.writeString(this.waveform_V1);

        dest.writeInt(this.getSampling_I1());
        dest.writeInt(this.getLength_I1());
        dest.writeString(this.waveform_I1);

        dest.writeInt(this.getSampling_V2());
        dest.writeInt(this.getLength_V2());
        dest.writeString(this.waveform_V2);

        dest.writeInt(this.getSampling_I2());
        dest.writeInt(this.getLength_I2());
        dest.writeString(this.waveform_I2);

        dest.writeInt(this.getSampling_V3());
        dest.writeInt(this.getLength_V3());
        dest.writeString(this.waveform_V3);

        dest.writeInt(this.getSampling_I3());
        dest.writeInt(this.getLength_I3());
        dest.writeString(this.waveform_I3);
    }

    /**
     * Leaves every string null and every int 0 until set.
     */
    public WiBeeeDeviceWave() {
    }

    protected WiBeeeDeviceWave(Parcel in) {
        // Reads back in exactly the sequence writeToParcel wrote. Any mismatch would shift later
        // values into the wrong fields or read a string slot as an int.
        this.model = in.readString();
        this.softVersion = in.readString();
        this.sampling_V1 = in.readInt();
        this.length_V1 = in.readInt();
        this.waveform_V1 = in.readString();

        this.sampling_I1 = in.readInt();
        this.length_I1 = in.readInt();
        this.waveform_I1 = in.readString();

        this.sampling_V2 = in.readInt();
        this.length_V2 = in.readInt();
        this.waveform_V2 = in.readString();

        this.sampling_I2 = in.readInt();
        this.length_I2 = in.readInt();
        this.waveform_I2 = in.readString();

        this.sampling_V3 = in.readInt();
        this.length_V3 = in.readInt();
        this.waveform_V3 = in.readString();

        // I3 is the last group, matching the end of writeToParcel.
        this.sampling_I3 = in.readInt();
        this.length_I3 = in.readInt();
        this.waveform_I3 = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild objects and arrays. createFromParcel hands
     * the parcel to the protected constructor, and newArray returns an array of nulls of the
     * requested size.
     */
    public static final Parcelable.Creator<WiBeeeDeviceWave> CREATOR = new Parcelable.Creator<WiBeeeDeviceWave>() {
        @Override
        public WiBeeeDeviceWave createFromParcel(Parcel source) {
            return new WiBeeeDeviceWave(source);
        }

        @Override
        public WiBeeeDeviceWave[] newArray(int size) {
            return new WiBeeeDeviceWave[size];
        }
    };

    private String convertToPositive(String value) {
        return value != null ? value.substring(1, value.length()) : null;
    }
}
