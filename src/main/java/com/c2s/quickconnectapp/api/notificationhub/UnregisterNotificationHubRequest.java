/*
 * Request body for removing a push registration. It repeats the token, user and environment fields
 * of the register request and adds the registrationId returned at registration.
 */
package com.c2s.quickconnectapp.api.notificationhub;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UnregisterNotificationHubRequest {
    @JsonProperty(value = "mobileToken")
    public String mobileToken;

    @JsonProperty(value = "userUPN")
    public String userUPN;

    @JsonProperty(value = "qcEnvironment")
    public String qcEnvironment;

    @JsonProperty(value = "registrationId")
    public String registrationId;
}
