/*
 * Holds a country's id and display name for the tariff editor. Jackson fills it from JSON and
 * skips unknown keys, and the Parcelable methods let it travel between Android components. The id
 * is written to the parcel before the display name, and both parcel methods must keep that order.
 */
package com.velvivia.senseye.models.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A country of the tariff editor.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Country implements Parcelable {

    private String id_country;
    private String country_displayName;

    public Country() {
    }

    public String getId_country() {
        return id_country;
    }

    public void setId_country(String id_country) {
        this.id_country = id_country;
    }

    public String getCountry_displayName() {
        return country_displayName;
    }

    public void setCountry_displayName(String country_displayName) {
        this.country_displayName = country_displayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcels carry no field names, so swapping these two writes without swapping the reads
        // would put the name into the id.
        dest.writeString(this.id_country);
        dest.writeString(this.country_displayName);
    }

    /**
     * Reads in the same order as writeToParcel: the id first, then the display name; null values
     * come back as null.
     */
    protected Country(Parcel in) {
        this.id_country = in.readString();
        this.country_displayName = in.readString();
    }

    /**
     * Android finds this static CREATOR by name when it rebuilds a Country or an array of them.
     */
    public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel source) {
            return new Country(source);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };
}
