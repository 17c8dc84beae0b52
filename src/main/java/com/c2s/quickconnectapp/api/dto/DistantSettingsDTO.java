/*
 * Holds the global and the user distant settings, each as a single string. Jackson matches the
 * capitalised keys with exact case.
 */
package com.c2s.quickconnectapp.api.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DistantSettingsDTO {
    @JsonProperty("DistantGlobalSettings")
    public String distantGlobalSettings;

    @JsonProperty("DistantUserSettings")
    public String distantUserSettings;
}
