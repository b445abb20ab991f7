package com.velvivia.senseye.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velvivia.senseye.models.common.Meta;

/**
 * Answer of the backend calls that return no data, only their result.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DefaultReponseTO {

    private Meta meta;

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    /**
     * True when the server answered with result code "0".
     */
    public boolean isValid() {
        return meta != null && "0".equals(meta.getResultCode());
    }
}
