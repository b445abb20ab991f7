package com.velvivia.senseye.models.places;

/**
 * Answer of the place autocompletion service.
 */
public class PredictionsTO {
}
