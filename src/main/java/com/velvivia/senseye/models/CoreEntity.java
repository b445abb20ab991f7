/*
 * Contract for entities that expose a name and an entity id as strings.
 */
package com.velvivia.senseye.models;

public interface CoreEntity {

    String getName();

    String getEntityId();
}
