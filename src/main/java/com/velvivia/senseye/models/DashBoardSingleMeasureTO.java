/*
 * Wraps a Meta block, one device measure and a Dashboard as a Parcelable that Jackson can also
 * fill. writeToParcel writes meta, then the measure, then the dashboard. The protected
 * constructor, used by CREATOR, reads all three back in that exact order, so reordering either
 * side breaks the round trip.
 */
package com.velvivia.senseye.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.Meta;
import com.velvivia.senseye.models.xml.common.DeviceSingleMeasure;

/**
 * JSON properties with no matching field are skipped instead of failing the whole binding.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DashBoardSingleMeasureTO implements Parcelable {


    private Meta meta;
    private DeviceSingleMeasure singleMeasure;
    private Dashboard dashboard;

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public void setSingleMeasure(DeviceSingleMeasure singleMeasure) {
        this.singleMeasure = singleMeasure;
    }

    public Dashboard getDashboard() {
        return dashboard;
    }

    public void setDashboard(Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    public Meta getMeta() {
        return meta;
    }

    public DeviceSingleMeasure getSingleMeasure() {
        return singleMeasure;
    }

    /**
     * Plain holder of a message and a result code as strings; it is not part of the parcel written
     * by this class.
     */
    public static class MetaEntity {

        private String message;
        private String resultCode;

        public void setMessage(String message) {
            this.message = message;
        }

        public void setResultCode(String resultCode) {
            this.resultCode = resultCode;
        }

        public String getMessage() {
            return message;
        }

        public String getResultCode() {
            return resultCode;
        }
    }

    /**
     * Parcelable methods
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Meta is written with flags 0, while the measure and the dashboard get the caller's
        // flags.
        dest.writeParcelable(this.meta, 0);
        dest.writeParcelable(this.singleMeasure, flags);
        dest.writeParcelable(this.dashboard, flags);
    }

    public DashBoardSingleMeasureTO() {
    }

    /**
     * Must read meta, then the measure, then the dashboard, the same order writeToParcel writes
     * them.
     */
    protected DashBoardSingleMeasureTO(Parcel in) {
        this.meta = in.readParcelable(Meta.class.getClassLoader());
        this.singleMeasure = in.readParcelable(DeviceSingleMeasure.class.getClassLoader());
        this.dashboard = in.readParcelable(Dashboard.class.getClassLoader());
    }

    public static final Creator<DashBoardSingleMeasureTO> CREATOR = new Creator<DashBoardSingleMeasureTO>() {
        public DashBoardSingleMeasureTO createFromParcel(Parcel source) {
            return new DashBoardSingleMeasureTO(source);
        }

        public DashBoardSingleMeasureTO[] newArray(int size) {
            return new DashBoardSingleMeasureTO[size];
        }
    };

}
