/*
 * Holds one reading as ten strings: eight numbered channels, a channel_t value and a time, all
 * kept as text without parsing. Jackson fills the object through the public getters and setters
 * and skips JSON properties the class does not declare. The object also travels as a Parcelable
 * and defines value equality. The parcel writer and the Parcel constructor share one field order,
 * and equals and hashCode cover the same ten fields, so a new field has to be added in all four
 * places.
 */
package com.velvivia.senseye.models.xml.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * With ignoreUnknown, extra properties in the incoming JSON do not make the mapping fail.
 * Properties missing from the JSON leave their field null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceSingleMeasure implements Parcelable {

    public static final String CHANNEL1 = "CHANNEL1";
    public static final String CHANNEL2 = "CHANNEL2";
    public static final String CHANNEL3 = "CHANNEL3";
    public static final String CHANNEL4 = "CHANNEL4";
    public static final String CHANNEL5 = "CHANNEL5";
    public static final String CHANNEL6 = "CHANNEL6";
    public static final String CHANNEL7 = "CHANNEL7";
    public static final String CHANNEL8 = "CHANNEL8";
    public static final String CHANNELT = "CHANNELT";
    public static final int PHASE_TOTAL = -1;

    /**
     * Channel values stay as raw strings and remain null unless a setter, Jackson or the parcel
     * constructor assigns them.
     */
    private String channel_1;
    private String channel_2;
    private String channel_3;
    private String channel_4;
    private String channel_5;
    private String channel_6;
    private String channel_7;
    private String channel_8;
    private String channel_t;
    private String time;

    public String getChannel_1() {
        return channel_1;
    }

    public void setChannel_1(String channel_1) {
        this.channel_1 = channel_1;
    }

    public String getChannel_2() {
        return channel_2;
    }

    public void setChannel_2(String channel_2) {
        this.channel_2 = channel_2;
    }

    public String getChannel_3() {
        return channel_3;
    }

    public void setChannel_3(String channel_3) {
        this.channel_3 = channel_3;
    }

    public String getChannel_t() {
        return channel_t;
    }

    public void setChannel_t(String channel_t) {
        this.channel_t = channel_t;
    }

    public String getChannel_4() {
        return channel_4;
    }

    public void setChannel_4(String channel_4) {
        this.channel_4 = channel_4;
    }

    public String getChannel_5() {
        return channel_5;
    }

    public void setChannel_5(String channel_5) {
        this.channel_5 = channel_5;
    }

    public String getChannel_6() {
        return channel_6;
    }

    public void setChannel_6(String channel_6) {
        this.channel_6 = channel_6;
    }

    public String getChannel_7() {
        return channel_7;
    }

    public void setChannel_7(String channel_7) {
        this.channel_7 = channel_7;
    }

    public String getChannel_8() {
        return channel_8;
    }

    public void setChannel_8(String channel_8) {
        this.channel_8 = channel_8;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes ten strings in the order channels 1 to 8, channel_t, then time. The Parcel
        // constructor reads them back in the same order. writeString accepts null, and readString
        // returns it as null.
        dest.writeString(this.channel_1);
        dest.writeString(this.channel_2);
        dest.writeString(this.channel_3);
        dest.writeString(this.channel_4);
        dest.writeString(this.channel_5);
        dest.writeString(this.channel_6);
        dest.writeString(this.channel_7);
        dest.writeString(this.channel_8);
        dest.writeString(this.channel_t);
        dest.writeString(this.time);
    }

    /**
     * Jackson creates instances through this no-argument constructor before calling the setters.
     */
    public DeviceSingleMeasure() {
    }

    protected DeviceSingleMeasure(Parcel in) {
        this.channel_1 = in.readString();
        this.channel_2 = in.readString();
        this.channel_3 = in.readString();
        this.channel_4 = in.readString();
        this.channel_5 = in.readString();
        this.channel_6 = in.readString();
        this.channel_7 = in.readString();
        this.channel_8 = in.readString();
        this.channel_t = in.readString();
        this.time = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a parcel. It delegates to the
     * protected Parcel constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<DeviceSingleMeasure> CREATOR = new Parcelable.Creator<DeviceSingleMeasure>() {
        @Override
        public DeviceSingleMeasure createFromParcel(Parcel source) {
            return new DeviceSingleMeasure(source);
        }

        @Override
        public DeviceSingleMeasure[] newArray(int size) {
            return new DeviceSingleMeasure[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // The same reference is equal at once. A null, or any other runtime class including a
        // subclass, is never equal, because getClass is compared rather than instanceof.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeviceSingleMeasure that = (DeviceSingleMeasure) o;

        // Each field comparison is null-safe: two nulls match, and a null never matches a non-null
        // value. Example: two objects whose channel_1 is null and whose other fields are all "0"
        // compare equal.
        if (channel_1 != null ? !channel_1.equals(that.channel_1) : that.channel_1 != null)
            return false;
        if (channel_2 != null ? !channel_2.equals(that.channel_2) : that.channel_2 != null)
            return false;
        if (channel_3 != null ? !channel_3.equals(that.channel_3) : that.channel_3 != null)
            return false;
        if (channel_4 != null ? !channel_4.equals(that.channel_4) : that.channel_4 != null)
            return false;
        if (channel_5 != null ? !channel_5.equals(that.channel_5) : that.channel_5 != null)
            return false;
        if (channel_6 != null ? !channel_6.equals(that.channel_6) : that.channel_6 != null)
            return false;
        if (channel_7 != null ? !channel_7.equals(that.channel_7) : that.channel_7 != null)
            return false;
        if (channel_8 != null ? !channel_8.equals(that.channel_8) : that.channel_8 != null)
            return false;
        // time is checked before channel_t, and the result of the channel_t comparison is returned
        // directly.
        if (time != null ? !time.equals(that.time) : that.time != null) return false;
        return channel_t != null ? channel_t.equals(that.channel_t) : that.channel_t == null;

    }

    @Override
    public int hashCode() {
        // Combines the same ten fields as equals, with a null counting as 0. Each step multiplies
        // the running value by 31 and then adds the next field's hash, so objects that are equal
        // get equal hashes. With every field null the result is 0. Overflow wraps around silently
        // in int arithmetic.
        int result = channel_1 != null ? channel_1.hashCode() : 0;
        result = 31 * result + (channel_2 != null ? channel_2.hashCode() : 0);
        result = 31 * result + (channel_3 != null ? channel_3.hashCode() : 0);
        result = 31 * result + (channel_4 != null ? channel_4.hashCode() : 0);
        result = 31 * result + (channel_5 != null ? channel_5.hashCode() : 0);
        result = 31 * result + (channel_6 != null ? channel_6.hashCode() : 0);
        result = 31 * result + (channel_7 != null ? channel_7.hashCode() : 0);
        result = 31 * result + (channel_8 != null ? channel_8.hashCode() : 0);
        result = 31 * result + (time != null ? time.hashCode() : 0);
        result = 31 * result + (channel_t != null ? channel_t.hashCode() : 0);
        return result;
    }
}
