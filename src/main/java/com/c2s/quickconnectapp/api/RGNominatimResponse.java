/*
 * Reads only the address object from the JSON reply and ignores every other key.
 */
package com.c2s.quickconnectapp.api;

import com.c2s.quickconnectapp.api.geocoding.AddressRG;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RGNominatimResponse {
    public AddressRG address;
}
