/*
 * One page of search-field values. It adds the matched entries, a more-items flag and two counts
 * to BaseResponse.
 */
package com.c2s.quickconnectapp.api.searchfields;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import response.BaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetSearchFieldValuesResponse extends BaseResponse {

    @JsonProperty(value="data")
    public List<EntityInstanceSearchResult> data;

    @JsonProperty(value="isThereMoreItems")
    public Boolean isThereMoreItems;

    /**
     * totalCount and count are primitive ints, so a missing key leaves them at 0 rather than null,
     * unlike isThereMoreItems.
     */
    @JsonProperty(value="totalCount")
    public int totalCount;

    @JsonProperty(value="count")
    public int count;

}
