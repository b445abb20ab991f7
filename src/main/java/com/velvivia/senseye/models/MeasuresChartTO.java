package com.velvivia.senseye.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velvivia.senseye.models.common.Meta;
import com.velvivia.senseye.models.xml.common.DeviceSingleMeasure;

import java.util.List;

/**
 * The readings of one measure type of a dashboard over a period.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MeasuresChartTO {

    private Meta meta;
    private List<DeviceSingleMeasure> chart;

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public List<DeviceSingleMeasure> getChart() {
        return chart;
    }

    public void setChart(List<DeviceSingleMeasure> chart) {
        this.chart = chart;
    }

    /**
     * True for a successful answer (result code "0") that carries readings.
     */
    public static boolean isValid(MeasuresChartTO chart) {
        return chart != null && chart.getMeta() != null && "0".equals(chart.getMeta().getResultCode())
                && chart.getChart() != null;
    }
}
