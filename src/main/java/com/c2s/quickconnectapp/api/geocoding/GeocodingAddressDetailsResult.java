/*
 * Holds the address breakdown nested in each geocoding search result. Jackson fills the public
 * fields by matching JSON keys to their names and skips any other keys.
 */
package com.c2s.quickconnectapp.api.geocoding;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GeocodingAddressDetailsResult {
    public String city;
    public String country;
    public String country_code;
    public String state;
    public String county;
    public String municipality;
}
