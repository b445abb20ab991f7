package com.velvivia.senseye.cache.entities;

/**
 * Common supertype of the cache tables' entities.
 */
public abstract class BaseEntity {
}
