/*
 * Search request carrying a pattern and a list of field names, serialized under the capitalized
 * keys SearchPattern and FieldNames. Note that the constructor takes the pattern first.
 */
package com.c2s.quickconnectapp.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class SearchUserRequest {
    @JsonProperty("FieldNames")
    public List<String> fieldNames;
    @JsonProperty("SearchPattern")
    public String searchPattern;

    public SearchUserRequest(String searchPattern, List<String> fieldNames) {
        this.searchPattern = searchPattern;
        this.fieldNames = fieldNames;
    }
}
