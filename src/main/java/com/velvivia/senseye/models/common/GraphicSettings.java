package com.velvivia.senseye.models.common;

import android.content.Intent;
import android.os.Bundle;

import com.velvivia.senseye.R;

/**
 * What the detail chart shows: one measure type and the phases (channels 1 to 8 and total) drawn.
 * The keys are those of GraphicsActivity's start extras and DetailChartFiltersActivity's filters.
 */
public class GraphicSettings {

    private static final String PARAM_MEASURE_TYPE_ID = "param_measure_type_id";
    private static final String PARAM_SHOW_ALL_PHASES = "param_show_all_phases";

    private static final String EXTRA_FILTER_MEASURE_TYPE = "extra_filter_measure_type";
    private static final String EXTRA_FILTER_PHASE_TOTAL = "extra_filter_phase_total";
    private static final String EXTRA_FILTER_PHASE = "extra_filter_phase_";

    private int measureType;
    private boolean[] phases = new boolean[8];
    private boolean phaseTotal;

    /**
     * Start extras of the chart screen: the measure type, with the three phases only when all
     * phases are asked for. The total is always drawn.
     */
    public static GraphicSettings from(Bundle extras) {
        GraphicSettings settings = new GraphicSettings();
        settings.measureType = extras.getInt(PARAM_MEASURE_TYPE_ID);
        boolean showAllPhases = extras.getBoolean(PARAM_SHOW_ALL_PHASES);
        for (int i = 0; i < 3; i++) {
            settings.phases[i] = showAllPhases;
        }
        settings.phaseTotal = true;
        return settings;
    }

    /**
     * Result of the filters screen, which returns the measure type as its id string.
     */
    public static GraphicSettings fromGraphFilterResult(Intent data) {
        GraphicSettings settings = new GraphicSettings();
        settings.measureType = Integer.parseInt(data.getStringExtra(EXTRA_FILTER_MEASURE_TYPE));
        for (int i = 0; i < settings.phases.length; i++) {
            settings.phases[i] = data.getBooleanExtra(EXTRA_FILTER_PHASE + (i + 1), false);
        }
        settings.phaseTotal = data.getBooleanExtra(EXTRA_FILTER_PHASE_TOTAL, false);
        return settings;
    }

    /**
     * The current selection, as the filters screen reads it (measure type as an int).
     */
    public Bundle getFiltersBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_FILTER_MEASURE_TYPE, measureType);
        for (int i = 0; i < phases.length; i++) {
            bundle.putBoolean(EXTRA_FILTER_PHASE + (i + 1), phases[i]);
        }
        bundle.putBoolean(EXTRA_FILTER_PHASE_TOTAL, phaseTotal);
        return bundle;
    }

    public int getMeasureType() {
        return measureType;
    }

    public int getPhaseTotalIcon(boolean photovoltaic) {
        return photovoltaic ? R.drawable.ic_wibeee_pv_highlights : R.drawable.ic_chart_highlighted;
    }

    public boolean isPhase1() {
        return phases[0];
    }

    public boolean isPhase2() {
        return phases[1];
    }

    public boolean isPhase3() {
        return phases[2];
    }

    public boolean isPhase4() {
        return phases[3];
    }

    public boolean isPhase5() {
        return phases[4];
    }

    public boolean isPhase6() {
        return phases[5];
    }

    public boolean isPhase7() {
        return phases[6];
    }

    public boolean isPhase8() {
        return phases[7];
    }

    public boolean isPhaseTotal() {
        return phaseTotal;
    }
}
