package com.velvivia.senseye.models.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A device type of the lookup table: id (the code of models.enums.DeviceType), code (the model
 * string the meter reports), name, trifasic ("true"/"false") and the measure types it offers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceType {

    private String id;
    private String code;
    private String name;
    private String trifasic;
    private List<MeasureType> measureTypes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTrifasic() {
        return trifasic;
    }

    public void setTrifasic(String trifasic) {
        this.trifasic = trifasic;
    }

    /**
     * trifasic holds "true" or "false"; anything but "true" (any case) counts as false.
     */
    public boolean isTrifasic() {
        return Boolean.parseBoolean(trifasic);
    }

    public List<MeasureType> getMeasureTypes() {
        return measureTypes;
    }

    public void setMeasureTypes(List<MeasureType> measureTypes) {
        this.measureTypes = measureTypes;
    }
}
