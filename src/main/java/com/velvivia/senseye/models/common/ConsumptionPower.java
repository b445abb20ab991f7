/*
 * Pairs a channel_t value with a time string, both kept as text, for JSON parsing with unknown
 * properties ignored, for passing between components as a Parcelable, and for sorting. compareTo
 * orders entries by channel_t read as a number, so sorted series follow the value and not the
 * time.
 */
package com.velvivia.senseye.models.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velvivia.senseye.utils.commons.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConsumptionPower extends GenericConsumption implements Parcelable, Comparable<ConsumptionPower> {
    private String channel_t;
    private String time;

    public ConsumptionPower() {
    }

    /**
     * Takes channel_t first and time second, the reverse of ConsumptionCosts' two-argument
     * constructor.
     */
    public ConsumptionPower(String channel_t, String time) {
        this.channel_t = channel_t;
        this.time = time;
    }

    public String getChannel_t() {
        return channel_t;
    }

    public void setChannel_t(String channel_t) {
        this.channel_t = channel_t;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * channel_t is written before time, and the Parcel constructor below reads them in that same
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.channel_t);
        dest.writeString(this.time);
    }

    protected ConsumptionPower(Parcel in) {
        this.channel_t = in.readString();
        this.time = in.readString();
    }

    public static final Parcelable.Creator<ConsumptionPower> CREATOR = new Parcelable.Creator<ConsumptionPower>() {
        @Override
        public ConsumptionPower createFromParcel(Parcel source) {
            return new ConsumptionPower(source);
        }

        @Override
        public ConsumptionPower[] newArray(int size) {
            return new ConsumptionPower[size];
        }
    };

    /**
     * A null or empty channel_t counts as 0; other text is parsed with Double.parseDouble, which
     * throws NumberFormatException if the text is not numeric. Example: "-3" against null compares
     * -3 with 0 and returns a negative number, so the entry sorts first.
     */
    @Override
    public int compareTo(ConsumptionPower cc) {
        double dValue1 = 0;
        double dValue2 = 0;

        if (!StringUtils.isEmptyOrNull(this.getChannel_t())) {
            dValue1 = Double.parseDouble(this.getChannel_t());
        }
        if (!StringUtils.isEmptyOrNull(cc.getChannel_t())) {
            dValue2 = Double.parseDouble(cc.getChannel_t());
        }

        return Double.compare(dValue1, dValue2);

    }

    @Override
    public int describeContents() {
        return 0;
    }
}
