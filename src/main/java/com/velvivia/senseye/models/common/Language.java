/*
 * Has no fields, so parceling writes nothing and reading builds an empty object. Every JSON key is
 * dropped because ignoreUnknown is set.
 */
package com.velvivia.senseye.models.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The language of a tariff.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Language implements Parcelable {

    public Language() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Reads nothing, matching writeToParcel. Any field added must be written and read in both
     * methods in the same order.
     */
    protected Language(Parcel in) {
    }

    public static final Parcelable.Creator<Language> CREATOR = new Parcelable.Creator<Language>() {
        @Override
        public Language createFromParcel(Parcel source) {
            return new Language(source);
        }

        @Override
        public Language[] newArray(int size) {
            return new Language[size];
        }
    };
}
