/*
 * Carries a reverse-geocoding answer as five flat strings bound to camelCase JSON keys. Unlike
 * most response classes here, it has no ignoreUnknown setting, so unexpected keys are handled by
 * the mapper's own configuration.
 */
package com.c2s.quickconnectapp.api.geocoding;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ReverseGeocodingResponse {
    @JsonProperty(value ="country")
    public String country;
    @JsonProperty(value ="municipality")
    public String municipality;
    @JsonProperty(value ="postalCode")
    public String postalCode;
    @JsonProperty(value ="streetName")
    public String streetName;
    @JsonProperty(value ="streetNumber")
    public String streetNumber;
}
