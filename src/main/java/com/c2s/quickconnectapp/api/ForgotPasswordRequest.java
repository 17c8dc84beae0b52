/*
 * Request body sent by forgotPassword; method and appVersion are boxed Integers, so they can be
 * left null.
 */
package com.c2s.quickconnectapp.api;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ForgotPasswordRequest {

    @JsonProperty("userUPN")
    public String userUPN;

    @JsonProperty("typeDevice")
    public String typeDevice;

    @JsonProperty("resetCode")
    public String resetCode;

    @JsonProperty("newPassword")
    public String newPassword;

    @JsonProperty("method")
    public Integer method;

    @JsonProperty("appVersion")
    public Integer appVersion;

}
