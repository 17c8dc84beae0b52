/*
 * Maps a JSON reply in which the users sit under the value key and the @odata.context key is kept
 * as a string. Other keys are ignored.
 */
package com.c2s.quickconnectapp.api.searchfields;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ADUserAutocompleteResult {
    @JsonProperty(value = "@odata.context")
    public String mContext;

    @JsonProperty(value = "value")
    public List<ADUser> mUsers;
}
