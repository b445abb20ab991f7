/*
 * Holds the result code and message of a backend reply. Jackson fills it through the no-argument
 * constructor and the setters and skips unknown keys. Android's Parcel machinery moves it between
 * components through writeToParcel and the Parcel constructor.
 */
package com.velvivia.senseye.models.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Result block of every backend response. resultCode "0" means success; any other code names the
 * string resource "error" + code.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Meta implements Parcelable {

    private String resultCode;
    private String message;

    public Meta() {
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the reads in Meta(Parcel), because Parcel strings are read
        // back by position and not by name, so swapping two lines would swap resultCode and
        // message.
        dest.writeString(this.resultCode);
        dest.writeString(this.message);
    }

    protected Meta(Parcel in) {
        this.resultCode = in.readString();
        this.message = in.readString();
    }

    public static final Parcelable.Creator<Meta> CREATOR = new Parcelable.Creator<Meta>() {
        @Override
        public Meta createFromParcel(Parcel source) {
            return new Meta(source);
        }

        @Override
        public Meta[] newArray(int size) {
            return new Meta[size];
        }
    };
}
