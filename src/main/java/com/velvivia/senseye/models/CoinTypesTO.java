/*
 * Master-data response carrying a list of coin types; it counts as empty when that list is null or
 * has no entries.
 */
package com.velvivia.senseye.models;

import com.velvivia.senseye.models.common.CoinTypes;

import java.util.List;

public class CoinTypesTO extends BaseMasterDataTO {

    public void setCoinTypes(List<CoinTypes> coinTypes) {
        this.coinTypes = coinTypes;
    }

    public List<CoinTypes> getCoinTypes() {
        return coinTypes;
    }

    private List<CoinTypes> coinTypes;

    @Override
    public boolean isEmpty() {
        return coinTypes == null || coinTypes.isEmpty();
    }
}
