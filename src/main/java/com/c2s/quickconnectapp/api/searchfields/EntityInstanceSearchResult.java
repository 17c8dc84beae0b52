/*
 * One match from a search-field lookup, mapped from JSON with unknown keys ignored. Every
 * property, ids included, is read as a string, and GetSearchFieldValuesResponse holds a list of
 * these as its data.
 */
package com.c2s.quickconnectapp.api.searchfields;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EntityInstanceSearchResult {
    @JsonProperty("id")
    public String id;

    @JsonProperty("code")
    public String code;

    @JsonProperty("title")
    public String title;

    @JsonProperty("attributeId")
    public String attributeId;

    @JsonProperty("attributeName")
    public String attributeName;

    @JsonProperty("value")
    public String value;

    @JsonProperty("customerId")
    public String customerId;

    @JsonProperty("instanceId")
    public String instanceId;

    @JsonProperty("correlationId")
    public String correlationId;
}
