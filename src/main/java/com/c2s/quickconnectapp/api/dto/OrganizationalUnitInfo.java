/*
 * Maps an organisational unit's name and logo from the sync reply, ignoring unknown keys.
 */
package com.c2s.quickconnectapp.api.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrganizationalUnitInfo {

    @JsonProperty("name")
    public String Name;
    @JsonProperty("logo")
    public String Logo;

}
