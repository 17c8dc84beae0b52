/*
 * Request body sent to register a device's push token for a user and an environment. The matching
 * response returns a registration id.
 */
package com.c2s.quickconnectapp.api.notificationhub;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RegisterNotificationHubRequest {
    @JsonProperty(value = "mobileToken")
    public String mobileToken;

    @JsonProperty(value = "userUPN")
    public String userUPN;

    @JsonProperty(value = "qcEnvironment")
    public String qcEnvironment;

    @JsonProperty(value = "appVersion")
    public String appVersion;

    @JsonProperty(value = "libVersion")
    public String libVersion;

    /**
     * Defaults to fcm, so callers only set it for another push platform. The key is spelled
     * plateform, and renaming it would change the JSON that is sent.
     */
    @JsonProperty(value = "plateform")
    public String plateform = "fcm";
}
