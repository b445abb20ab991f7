/*
 * Response wrapper that Jackson builds from JSON, pairing a Meta block with login data. Its fields
 * are public, and the setters can replace them after binding.
 */
package com.velvivia.senseye.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velvivia.senseye.models.common.APILogin;
import com.velvivia.senseye.models.common.Meta;

public class APILoginTO {
    public Meta meta;
    public APILogin apiLogin;

    /**
     * The login value is bound from the JSON key "apiSession", so that key and the parameter must
     * stay matched.
     */
    @JsonCreator
    public APILoginTO(@JsonProperty("meta") Meta meta,
                      @JsonProperty("apiSession") APILogin apiLogin) {
        this.meta = meta;
        this.apiLogin = apiLogin;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public APILogin getApiLogin() {
        return apiLogin;
    }

    public void setApiLogin(APILogin apiLogin) {
        this.apiLogin = apiLogin;
    }
}
