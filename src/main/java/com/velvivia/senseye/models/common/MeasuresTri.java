package com.velvivia.senseye.models.common;

/**
 * A three-phase reading of a Chart.
 */
public class MeasuresTri {
}
