/*
 * Holds six string properties that Jackson fills from JSON through the public setters and the app
 * reads back through the matching getters; nothing is validated or converted, so numeric-looking
 * values such as exactLength and keyLength stay text, and any property absent from the JSON stays
 * null.
 */
package com.velvivia.senseye.models.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Lets deserialization skip JSON properties that have no matching setter instead of failing with
 * an unknown-property error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WifiSecurityType {

    private String idScan;
    private String exactLength;
    private String name;
    private String hexPosible;
    private String idSet;
    private String keyLength;

    public void setIdScan(String idScan) {
        this.idScan = idScan;
    }

    public void setExactLength(String exactLength) {
        this.exactLength = exactLength;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHexPosible(String hexPosible) {
        this.hexPosible = hexPosible;
    }

    public void setIdSet(String idSet) {
        this.idSet = idSet;
    }

    public void setKeyLength(String keyLength) {
        this.keyLength = keyLength;
    }

    public String getIdScan() {
        return idScan;
    }

    public String getExactLength() {
        return exactLength;
    }

    public String getName() {
        return name;
    }

    public String getHexPosible() {
        return hexPosible;
    }

    public String getIdSet() {
        return idSet;
    }

    public String getKeyLength() {
        return keyLength;
    }
}
