/*
 * Holds one dashboard's id and name. Jackson fills it from JSON and skips unknown keys, and
 * Android passes it between components as a Parcelable. writeToParcel and the Parcel constructor
 * must keep the same field order: idDashboard, then name.
 */
package com.velvivia.senseye.models.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DashboardMinimal implements Parcelable {

    private String idDashboard;

    private String name;

    public void setIdDashboard(String idDashboard) {
        this.idDashboard = idDashboard;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdDashboard() {
        return idDashboard;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format, because the Parcel constructor reads the values back
        // in exactly this sequence. A null string comes back as null.
        dest.writeString(this.idDashboard);
        dest.writeString(this.name);
    }

    @SuppressWarnings("WeakerAccess")public DashboardMinimal() {
    }

    @SuppressWarnings("WeakerAccess")
    protected DashboardMinimal(Parcel in) {
        this.idDashboard = in.readString();
        this.name = in.readString();
    }

    /**
     * Android finds this static CREATOR field by name to rebuild instances. newArray only
     * allocates an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<DashboardMinimal> CREATOR = new Parcelable.Creator<DashboardMinimal>() {
        @Override
        public DashboardMinimal createFromParcel(Parcel source) {
            return new DashboardMinimal(source);
        }

        @Override
        public DashboardMinimal[] newArray(int size) {
            return new DashboardMinimal[size];
        }
    };
}
