/*
 * Holds chart parameters and data read from JSON, ignoring unknown properties: string fields
 * (baseDades, the fecha and id pairs, frequency, idSensor, returnType), a list of MeasuresTri
 * entries and an MType. It has no Parcelable support. equals and hashCode both use every field
 * except returnType, so they stay consistent with each other.
 */
package com.velvivia.senseye.models.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Chart {

    /**
     * Jackson needs a no-argument constructor to instantiate the class when no other creator is
     * declared.
     */
    public Chart(){

    }

    private String returnType;

    public String getReturnType() {
        return returnType;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    /**
     * Parameters follow alphabetical order of the field names, so fechaFin comes before fechaIni
     * and idFin before idIni; callers must pass each pair in that order or the values swap.
     */
    public Chart(String baseDades, String fechaFin, String fechaIni, String frequency, String idFin, String idIni, String idSensor, List<MeasuresTri> measuresTri, MType mType, String returnType) {
        this.baseDades = baseDades;
        this.fechaFin = fechaFin;
        this.fechaIni = fechaIni;
        this.frequency = frequency;
        this.idFin = idFin;
        this.idIni = idIni;
        this.idSensor = idSensor;
        this.measuresTri = measuresTri;
        this.mType = mType;
        this.returnType=returnType;
    }


    private String baseDades;
    private String fechaFin;
    private String fechaIni;
    private String frequency;
    private String idFin;
    private String idIni;
    private String idSensor;
    /**
     * The wildcard lets the field hold a list of any MeasuresTri subtype. Code reading it through
     * getMeasuresTri can take elements out as MeasuresTri but cannot add anything except null.
     */
    private List<? extends  MeasuresTri> measuresTri;
    private MType mType;

    public String getBaseDades() {
        return baseDades;
    }

    public void setBaseDades(String baseDades) {
        this.baseDades = baseDades;
    }

    public String getFechaFin() {
        return fechaFin;
    }

    public void setFechaFin(String fechaFin) {
        this.fechaFin = fechaFin;
    }

    public String getFechaIni() {
        return fechaIni;
    }

    public void setFechaIni(String fechaIni) {
        this.fechaIni = fechaIni;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getIdFin() {
        return idFin;
    }

    public void setIdFin(String idFin) {
        this.idFin = idFin;
    }

    public String getIdIni() {
        return idIni;
    }

    public void setIdIni(String idIni) {
        this.idIni = idIni;
    }

    public String getIdSensor() {
        return idSensor;
    }

    public void setIdSensor(String idSensor) {
        this.idSensor = idSensor;
    }

    public List<? extends  MeasuresTri> getMeasuresTri() {
        return measuresTri;
    }

    /**
     * The only setter for measuresTri. It accepts a List of exactly MeasuresTri rather than a
     * subtype, matching the constructor parameter.
     */
    public void setMeasuresTriNull(List<com.velvivia.senseye.models.common.MeasuresTri> measuresTri) {
        this.measuresTri = measuresTri;
    }

    public MType getmType() {
        return mType;
    }

    public void setmType(MType mType) {
        this.mType = mType;
    }

    /**
     * Requires the exact same runtime class, so a subclass instance never equals a plain Chart.
     * Each field is compared null-safely, and two nulls count as equal. measuresTri uses
     * List.equals, so it needs the same elements in the same order. returnType is not compared, so
     * charts that differ only there are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Chart chart = (Chart) o;

        if (baseDades != null ? !baseDades.equals(chart.baseDades) : chart.baseDades != null)
            return false;
        if (fechaFin != null ? !fechaFin.equals(chart.fechaFin) : chart.fechaFin != null)
            return false;
        if (fechaIni != null ? !fechaIni.equals(chart.fechaIni) : chart.fechaIni != null)
            return false;
        if (frequency != null ? !frequency.equals(chart.frequency) : chart.frequency != null)
            return false;
        if (idFin != null ? !idFin.equals(chart.idFin) : chart.idFin != null) return false;
        if (idIni != null ? !idIni.equals(chart.idIni) : chart.idIni != null) return false;
        if (idSensor != null ? !idSensor.equals(chart.idSensor) : chart.idSensor != null)
            return false;
        if (measuresTri != null ? !measuresTri.equals(chart.measuresTri) : chart.measuresTri != null)
            return false;
        return mType != null ? mType.equals(chart.mType) : chart.mType == null;

    }

    /**
     * Folds the same nine fields that equals uses, multiplying by 31 at each step, with a null
     * field contributing 0. Example: with baseDades "a" (hash 97) and all other fields null, the
     * result is 97 times 31 to the eighth power, wrapped into int range on overflow. With all
     * fields null the result is 0.
     */
    @Override
    public int hashCode() {
        int result = baseDades != null ? baseDades.hashCode() : 0;
        result = 31 * result + (fechaFin != null ? fechaFin.hashCode() : 0);
        result = 31 * result + (fechaIni != null ? fechaIni.hashCode() : 0);
        result = 31 * result + (frequency != null ? frequency.hashCode() : 0);
        result = 31 * result + (idFin != null ? idFin.hashCode() : 0);
        result = 31 * result + (idIni != null ? idIni.hashCode() : 0);
        result = 31 * result + (idSensor != null ? idSensor.hashCode() : 0);
        result = 31 * result + (measuresTri != null ? measuresTri.hashCode() : 0);
        result = 31 * result + (mType != null ? mType.hashCode() : 0);
        return result;
    }
}
