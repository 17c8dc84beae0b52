/*
 * Search reply that lists the matched users and whether more items exist. Unknown keys are
 * skipped, and the inherited base response fields still apply.
 */
package com.c2s.quickconnectapp.api;

import com.c2s.quickconnectapp.api.searchfields.ADUser;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import response.BaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchUserResponse extends BaseResponse {
    /**
     * Declared as a Boolean object, so it is null rather than false when the key is absent.
     */
    @JsonProperty("isThereMoreItems")
    public Boolean IsThereMoreItems;
    @JsonProperty("users")
    public List<ADUser> Users;
}
