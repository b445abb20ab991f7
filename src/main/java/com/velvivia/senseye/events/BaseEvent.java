package com.velvivia.senseye.events;

/**
 * Empty abstract supertype for events; it carries no state or behaviour.
 */
public abstract class BaseEvent {
}
