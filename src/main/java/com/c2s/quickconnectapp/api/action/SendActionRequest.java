/*
 * Request body that names an action and sends it with its token and an ActionParamDto of
 * parameters.
 */
package com.c2s.quickconnectapp.api.action;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SendActionRequest {
    @JsonProperty("actionToken")
    public String actionToken;

    @JsonProperty("actionName")
    public String actionName;

    @JsonProperty("actionParam")
    public ActionParamDto actionParam;
}
