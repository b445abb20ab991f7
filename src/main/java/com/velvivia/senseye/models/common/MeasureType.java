/*
 * Describes one measure a device type offers. Jackson sets id, name and unit from JSON, and
 * setElectricalAndColumnValues then derives the two flags from id. The flags default to false
 * until that method or their setters run. The Parcelable methods write and read all five fields in
 * one fixed order, so a MeasureType can pass between Android components with its derived flags
 * kept.
 */
package com.velvivia.senseye.models.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velvivia.senseye.models.enums.MeasureTypeId;

/**
 * A measure a device type offers: id (a MeasureTypeId code), name (string "measure" + name) and
 * unit. isElectrical and isColumn are not sent by the server; setElectricalAndColumnValues derives
 * them from the id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MeasureType implements Parcelable {

    private String id;
    private String name;
    private String unit;
    private boolean isElectrical;
    /**
     * Like isElectrical, this stays false after JSON reading unless setElectricalAndColumnValues
     * or its setter runs.
     */
    private boolean isColumn;

    public MeasureType() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public boolean getIsElectrical() {
        return isElectrical;
    }

    public void setIsElectrical(boolean isElectrical) {
        this.isElectrical = isElectrical;
    }

    public boolean getIsColumn() {
        return isColumn;
    }

    public void setIsColumn(boolean isColumn) {
        this.isColumn = isColumn;
    }

    /**
     * Environment readings (temperature, humidity, CO2), the Wi-Fi signal and the cost are not
     * electrical data. Accumulated values (cost, energy) are drawn as columns.
     */
    public void setElectricalAndColumnValues() {
        // Integer.parseInt throws NumberFormatException on a null or non-numeric id, so id must be
        // set first. Whatever getItemFromInt returns for an unknown code, a value that matches
        // none of the checks below counts as electrical and not as a column.
        MeasureTypeId measureTypeId = MeasureTypeId.getItemFromInt(Integer.parseInt(id));
        // ENERGY gives isElectrical true and isColumn true; COST gives false and true; TEMPERATURE
        // gives false and false; any other listed type, such as a power reading, gives true and
        // false.
        isElectrical = measureTypeId != MeasureTypeId.COST && measureTypeId != MeasureTypeId.TEMPERATURE
                && measureTypeId != MeasureTypeId.HUMIDITY && measureTypeId != MeasureTypeId.CO2
                && measureTypeId != MeasureTypeId.WIRELESS_SIGNAL;
        isColumn = measureTypeId == MeasureTypeId.COST || measureTypeId == MeasureTypeId.ENERGY;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.unit);
        // Each boolean travels as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.isElectrical ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isColumn ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in writeToParcel order: the three strings, then the two flag bytes. Changing the order
     * in only one place would shift every later value.
     */
    protected MeasureType(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.unit = in.readString();
        this.isElectrical = in.readByte() != 0;
        this.isColumn = in.readByte() != 0;
    }

    /**
     * Android finds this static CREATOR by name when it rebuilds a MeasureType or an array of them
     * from a Parcel.
     */
    public static final Parcelable.Creator<MeasureType> CREATOR = new Parcelable.Creator<MeasureType>() {
        @Override
        public MeasureType createFromParcel(Parcel source) {
            return new MeasureType(source);
        }

        @Override
        public MeasureType[] newArray(int size) {
            return new MeasureType[size];
        }
    };
}
