/*
 * Wraps a Meta block and the full measure data of a device as a Parcelable, with a public
 * no-argument constructor and setters for building one by hand. writeToParcel writes meta and then
 * data. The protected constructor, reached through CREATOR, reads them back in that order. The
 * nested MetaEntity is a separate plain holder of a message and a result code.
 */
package com.velvivia.senseye.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.velvivia.senseye.models.common.DeviceFullMeasures;
import com.velvivia.senseye.models.common.Meta;

public class DashBoardMeasureDataTO implements Parcelable {


    private Meta meta;
    private DeviceFullMeasures data;

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public void setData(DeviceFullMeasures data) {
        this.data = data;
    }

    public Meta getMeta() {
        return meta;
    }

    public DeviceFullMeasures getData() {
        return data;
    }

    /**
     * Holds a message and a result code as strings through getters and setters; it has no parcel
     * support of its own.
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
        // Both values are written with flags 0 instead of passing on the caller's flags.
        dest.writeParcelable(this.meta, 0);
        dest.writeParcelable(this.data, 0);
    }

    public DashBoardMeasureDataTO() {
    }

    /**
     * Reads meta before data to match the write order; each value is rebuilt with its own class's
     * loader.
     */
    protected DashBoardMeasureDataTO(Parcel in) {
        this.meta = in.readParcelable(Meta.class.getClassLoader());
        this.data = in.readParcelable(DeviceFullMeasures.class.getClassLoader());
    }

    public static final Creator<DashBoardMeasureDataTO> CREATOR = new Creator<DashBoardMeasureDataTO>() {
        public DashBoardMeasureDataTO createFromParcel(Parcel source) {
            return new DashBoardMeasureDataTO(source);
        }

        public DashBoardMeasureDataTO[] newArray(int size) {
            return new DashBoardMeasureDataTO[size];
        }
    };

}
