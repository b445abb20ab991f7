/*
 * Holds a list of dashboards plus a Meta block, bound from JSON by Jackson and passed between
 * Android components as a Parcelable. writeToParcel writes the list and then the meta. The
 * protected constructor, used by CREATOR, reads them back in that order, and both must change
 * together.
 */
package com.velvivia.senseye.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.Meta;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON properties with no matching field are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DashboardsTO implements Parcelable {

    public void setDashboards(List<Dashboard> dashboards) {
        this.dashboards = dashboards;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public List<Dashboard> getDashboards() {
        return dashboards;
    }

    public Meta getMeta() {
        return meta;
    }

    private List<Dashboard> dashboards;
    private Meta meta;

    /**
     * Parcelable methods
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every Dashboard in the list must be a type that Parcel's generic list writing can
        // handle.
        dest.writeList(this.dashboards);
        // Unlike the list, meta is written with the flags the caller passed in.
        dest.writeParcelable(this.meta, flags);
    }

    public DashboardsTO() {
    }

    protected DashboardsTO(Parcel in) {
        // readList needs a list to fill, so an empty one is created; Dashboard's class loader
        // rebuilds the entries.
        this.dashboards = new ArrayList<Dashboard>();
        in.readList(this.dashboards, Dashboard.class.getClassLoader());
        this.meta = in.readParcelable(Meta.class.getClassLoader());
    }

    public static final Creator<DashboardsTO> CREATOR = new Creator<DashboardsTO>() {
        public DashboardsTO createFromParcel(Parcel source) {
            return new DashboardsTO(source);
        }

        public DashboardsTO[] newArray(int size) {
            return new DashboardsTO[size];
        }
    };

}
