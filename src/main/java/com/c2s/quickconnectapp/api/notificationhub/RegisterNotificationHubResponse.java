/*
 * Response to the registration request. It adds the server-issued registrationId to the fields of
 * BaseResponse, and the unregister request carries that id back.
 */
package com.c2s.quickconnectapp.api.notificationhub;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import response.BaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisterNotificationHubResponse extends BaseResponse {
    @JsonProperty(value ="registrationId")
    public String registrationId;
}
