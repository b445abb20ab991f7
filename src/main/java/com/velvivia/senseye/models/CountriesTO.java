/*
 * Holds a list of countries plus a Meta block and can be passed between Android components as a
 * Parcelable. writeToParcel writes the list and then the meta. The protected Parcel constructor,
 * used by CREATOR, reads them in the same order, so any new field must be added to both methods at
 * the same position.
 */
package com.velvivia.senseye.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.velvivia.senseye.models.common.Country;
import com.velvivia.senseye.models.common.Meta;

import java.util.ArrayList;
import java.util.List;

public class CountriesTO implements Parcelable {

    public CountriesTO() {
    }

    public List<Country> getCountries() {
        return countries;
    }

    public void setCountries(List<Country> countries) {
        this.countries = countries;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    private List<Country> countries;
    private Meta meta;

    public static final Creator<CountriesTO> CREATOR = new Creator<CountriesTO>() {
        public CountriesTO createFromParcel(Parcel source) {
            return new CountriesTO(source);
        }

        public CountriesTO[] newArray(int size) {
            return new CountriesTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every Country in the list must be a type that Parcel's generic list writing can handle.
        dest.writeList(this.countries);
        // Meta is written with flags 0 rather than the caller's flags.
        dest.writeParcelable(this.meta, 0);
    }

    protected CountriesTO(Parcel in) {
        // The list is created here because readList fills a given list; Country's class loader is
        // used to rebuild each entry.
        this.countries = new ArrayList<Country>();
        in.readList(this.countries, Country.class.getClassLoader());
        this.meta = in.readParcelable(Meta.class.getClassLoader());
    }
}
