package com.velvivia.senseye.models.common;

/**
 * Common type of the consumption readings drawn by the line graph (power and costs).
 */
public abstract class GenericConsumption {
}
