/*
 * Sign-out reply that adds the isLoggedOut and wasLoggedIn flags to the base response. Each flag
 * is false when its key is missing, and unknown keys are ignored.
 */
package com.c2s.quickconnectapp.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import response.BaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SignOutResponse extends BaseResponse {
    @JsonProperty("isLoggedOut")
    public boolean IsLoggedOut;
    @JsonProperty("wasLoggedIn")
    public boolean WasLoggedIn;
}
