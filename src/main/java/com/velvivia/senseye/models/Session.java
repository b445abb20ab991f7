package com.velvivia.senseye.models;

/**
 * Answer of the mock-up login service.
 */
public class Session {
}
