/*
 * Server answer holding the result status and one Tariff record with its simulations; unknown JSON
 * keys are ignored, and missing fields stay null.
 */
package com.velvivia.senseye.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velvivia.senseye.models.common.Meta;
import com.velvivia.senseye.models.common.Tariff;

/**
 * A dashboard's tariff with its billing simulations.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TariffTO {

    private Meta meta;
    private Tariff tariff;

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public Tariff getTariff() {
        return tariff;
    }

    public void setTariff(Tariff tariff) {
        this.tariff = tariff;
    }
}
