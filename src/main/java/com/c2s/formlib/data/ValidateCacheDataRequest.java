/*
 * Request body for validating values against a cached data source: it names the source and its
 * type, the attribute ids to search and to select, and the values to check, all mapped to JSON
 * keys of the same names.
 */
package com.c2s.formlib.data;

import com.c2s.formlib.model.items.DataSourceType;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ValidateCacheDataRequest {
    @JsonProperty("dataSourceType")
    public DataSourceType dataSourceType;
    @JsonProperty("idDataSource")
    public String idDataSource;
    @JsonProperty("idsAttributesSearch")
    public List<String> idsAttributesSearch;
    @JsonProperty("idsAttributesSelect")
    public List<String> idsAttributesSelect;
    @JsonProperty("valuesToValidate")
    public List<String> valuesToValidate;
    /**
     * Defaults to false unless the JSON or the caller sets it.
     */
    @JsonProperty("searchAllUO")
    public boolean searchAllUO = false;
}
