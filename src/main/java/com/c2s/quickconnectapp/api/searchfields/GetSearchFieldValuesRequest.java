/*
 * Request body for a search-field value lookup. It is built from a SearchFieldsDataRequest, whose
 * data-source id, attribute lists, scope flag and search text are copied over. The paging and
 * result options keep their defaults unless they are changed afterward.
 */
package com.c2s.quickconnectapp.api.searchfields;

import com.c2s.formlib.data.SearchFieldsDataRequest;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class GetSearchFieldValuesRequest {
    @JsonProperty("lightSelect")
    public Boolean lightSelect =true;

    @JsonProperty("companionQCId")
    public String companionQCId;

    @JsonProperty("idDataSource")
    public String idDataSource;

    @JsonProperty("idsAttributesSearch")
    public List<String> idsAttributesSearch;

    @JsonProperty("idsAttributesSelect")
    public List<String> idsAttributesSelect;

    @JsonProperty("searchAllUO")
    public boolean searchAllUO = false;

    @JsonProperty("searchText")
    public String searchText;

    /**
     * With these defaults, one call asks for items starting at offset 0 with length 50.
     */
    @JsonProperty("start")
    public int start = 0;

    @JsonProperty("length")
    public int length = 50;

    @JsonProperty("addSearchAttributResult")
    public boolean addSearchAttributResult = true;

    public GetSearchFieldValuesRequest(SearchFieldsDataRequest searchFieldDataRequest){
        // A null source leaves every field at its default, so the request then has no data source,
        // attribute lists or search text.
        if (searchFieldDataRequest!=null) {
            this.idDataSource = searchFieldDataRequest.idDataSource;
            // Only the references are assigned, so both objects share the same List instances, and
            // a change made through one is seen by the other.
            this.idsAttributesSearch = searchFieldDataRequest.idsAttributesSearch;
            this.idsAttributesSelect = searchFieldDataRequest.idsAttributesSelect;
            this.searchAllUO = searchFieldDataRequest.searchAllUO;
            this.searchText = searchFieldDataRequest.searchText;
        }
    }
}
