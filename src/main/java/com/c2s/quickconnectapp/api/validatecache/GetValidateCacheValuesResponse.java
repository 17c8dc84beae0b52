/*
 * Jackson-mapped reply holding the list of strings sent back under valuesValidated.
 */
package com.c2s.quickconnectapp.api.validatecache;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class GetValidateCacheValuesResponse {
    @JsonProperty("valuesValidated")
    public List<String> valuesValidated;
}
