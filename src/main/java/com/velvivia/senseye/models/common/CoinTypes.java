/*
 * A currency entry of the lookup table holding its id, display name and symbol. Jackson fills it
 * through the empty constructor and the setters, and skips unknown keys.
 */
package com.velvivia.senseye.models.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A currency of the lookup table; its id is the value of User.currency.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CoinTypes {

    private String id;
    private String name;
    private String symbol;

    /**
     * Jackson creates the object with this constructor before calling the setters.
     */
    public CoinTypes() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
