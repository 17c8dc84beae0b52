/*
 * Holds a latitude and longitude that Jackson writes under the keys "latitude" and "longitude".
 * The class has only setters, so callers set both values before serialization.
 */
package com.c2s.quickconnectapp.api.geocoding;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Coordinates to look up an address for.
 */
public class ReverseGeocodingRequest {
    @JsonProperty(value ="latitude")
    private double latitude;
    @JsonProperty(value ="longitude")
    private double longitude;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
