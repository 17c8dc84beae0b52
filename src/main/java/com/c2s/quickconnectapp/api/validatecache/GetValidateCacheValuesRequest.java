/*
 * Request for a validate-cache lookup. Its only constructor builds it from a
 * ValidateCacheDataRequest, copying the data source type and id, the search and select attribute
 * ids, and the values to validate into Jackson-named fields.
 */
package com.c2s.quickconnectapp.api.validatecache;

import com.c2s.formlib.data.ValidateCacheDataRequest;
import com.c2s.formlib.model.items.DataSourceType;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class GetValidateCacheValuesRequest {
    /**
     * Assigns the source's list references directly, so a later change to one of those lists shows
     * through both objects. A null request throws NullPointerException at the first field read.
     */
    public GetValidateCacheValuesRequest(final ValidateCacheDataRequest request) {
        this.dataSourceType = request.dataSourceType;
        this.idDataSource = request.idDataSource;
        this.idsAttributesSearch = request.idsAttributesSearch;
        this.idsAttributesSelect = request.idsAttributesSelect;
        this.valuesToValidate = request.valuesToValidate;
    }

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
}
