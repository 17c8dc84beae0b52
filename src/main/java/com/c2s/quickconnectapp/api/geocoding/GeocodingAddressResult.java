/*
 * Holds one entry of the geocoding search response list, with unknown keys ignored. Its nested
 * address details arrive through the address field.
 */
package com.c2s.quickconnectapp.api.geocoding;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GeocodingAddressResult {
    public String place_id;
    @JsonProperty(value="display_name")
    public String displayName;
    public List<String> boundingbox;
    /**
     * Latitude and longitude are kept as strings, so callers must parse them before using them as
     * numbers.
     */
    @JsonProperty(value="lat")
    public String sLat;
    @JsonProperty(value="lon")
    public String sLong;
    public double importance;
    public GeocodingAddressDetailsResult address;
}
