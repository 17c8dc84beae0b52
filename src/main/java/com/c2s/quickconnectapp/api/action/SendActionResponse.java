/*
 * Holds an action's reply as read by Jackson. The result comes as a raw JSON tree, a ChoiceList
 * and a message, together with an action token and status flags.
 */
package com.c2s.quickconnectapp.api.action;

import com.c2s.formlib.model.items.ChoiceList;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.node.ObjectNode;

import response.BaseResponse;

/**
 * Unknown keys in the reply are ignored rather than failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SendActionResponse extends BaseResponse {
    @JsonProperty("resultRaw")
    public ObjectNode resultRaw;

    @JsonProperty("resultList")
    public ChoiceList resultList;

    @JsonProperty("resultMessage")
    public String resultMessage;

    @JsonProperty("actionToken")
    public String actionToken;

    @JsonProperty("hasMoreData")
    public boolean hasMoreData;

    @JsonProperty("canQueryDetail")
    public boolean canQueryDetail;

    /**
     * Each flag keeps false when the reply omits it.
     */
    @JsonProperty("badActionToken")
    public boolean badActionToken;
}
