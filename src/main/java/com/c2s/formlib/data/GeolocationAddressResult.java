/*
 * Plain holder for a latitude/longitude pair with display name, city and country.
 */
package com.c2s.formlib.data;

public class GeolocationAddressResult {
    public double latitude;
    public double longitude;
    public String displayName;
    public String city;
    public String country;
}
