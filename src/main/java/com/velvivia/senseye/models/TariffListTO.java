/*
 * Server answer holding the result status and a country's tariffs; the tariff_list accessors keep
 * the JSON key's snake-case name, and a missing list stays null.
 */
package com.velvivia.senseye.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velvivia.senseye.models.common.Meta;
import com.velvivia.senseye.models.common.Tariff;

import java.util.List;

/**
 * The tariffs offered in a country.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TariffListTO {

    private Meta meta;
    private List<Tariff> tariff_list;

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public List<Tariff> getTariff_list() {
        return tariff_list;
    }

    public void setTariff_list(List<Tariff> tariff_list) {
        this.tariff_list = tariff_list;
    }
}
