package com.velvivia.senseye.models.common;

/**
 * The measure type of a Chart.
 */
public class MType {
}
