/*
 * Pairs a channel_t value with a time string, both kept as text, for JSON parsing with unknown
 * properties ignored, for passing between components as a Parcelable, and for sorting. compareTo
 * orders entries by channel_t read as a number, so sorted lists follow the value and not the time.
 */
package com.velvivia.senseye.models.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velvivia.senseye.utils.commons.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConsumptionCosts extends GenericConsumption implements Parcelable, Comparable<ConsumptionCosts> {
    private String channel_t;
    private String time;


    public ConsumptionCosts() {
    }

    /**
     * Takes time first and channel_t second, the reverse of ConsumptionPower's two-argument
     * constructor.
     */
    public ConsumptionCosts(String time, String channel_t) {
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
     * channel_t is written before time, and the Parcel constructor reads them back in that same
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.channel_t);
        dest.writeString(this.time);
    }

    protected ConsumptionCosts(Parcel in) {
        this.channel_t = in.readString();
        this.time = in.readString();
    }

    public static final Parcelable.Creator<ConsumptionCosts> CREATOR = new Parcelable.Creator<ConsumptionCosts>() {
        @Override
        public ConsumptionCosts createFromParcel(Parcel source) {
            return new ConsumptionCosts(source);
        }

        @Override
        public ConsumptionCosts[] newArray(int size) {
            return new ConsumptionCosts[size];
        }
    };

    /**
     * An empty or null channel_t counts as 0; any other value goes through Double.parseDouble,
     * which throws NumberFormatException on non-numeric text. Example: "12.5" against "" compares
     * 12.5 with 0 and returns a positive number. Double.compare places NaN above all other values
     * and -0.0 below 0.0.
     */
    @Override
    public int compareTo(ConsumptionCosts cc) {
        double dValue1 = 0;
        double dValue2 = 0;

        if(!StringUtils.isEmptyOrNull(this.getChannel_t())){
            dValue1 = Double.parseDouble(this.getChannel_t());
        }
        if(!StringUtils.isEmptyOrNull(cc.getChannel_t())){
            dValue2 = Double.parseDouble(cc.getChannel_t());
        }

        return Double.compare(dValue1, dValue2);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
