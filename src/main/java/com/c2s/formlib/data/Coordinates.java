/*
 * Holds a latitude/longitude pair plus an int precision, usable as JSON through Jackson and as a
 * Parcelable. It can format the pair for display or as a semicolon-separated string, and parse
 * such a string back.
 */
package com.c2s.formlib.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import util.NumberConverter;

/**
 * Unknown JSON keys are ignored when reading.
 */
@JsonIgnoreProperties(value = {"stability"}, ignoreUnknown = true)
public class Coordinates implements Parcelable {

    @JsonProperty("latitude")
    public double Latitude;

    @JsonProperty("longitude")
    public double Longitude;

    @JsonProperty("precision")
    public int Precision;

    public static final Parcelable.Creator<Coordinates> CREATOR = new Parcelable.Creator<Coordinates>() {
        public Coordinates createFromParcel(Parcel source) {
            return new Coordinates(source);
        }

        public Coordinates[] newArray(int size) {
            return new Coordinates[size];
        }
    };

    public Coordinates() {
    }

    public Coordinates(double latitude, double longitude) {
        this.Latitude = latitude;
        this.Longitude = longitude;
    }

    public Coordinates(Parcel source) {
        this.Latitude = source.readDouble();
        this.Longitude = source.readDouble();
        this.Precision = source.readInt();
    }


    public double getLatitude() {
        return Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    // Returns true when either coordinate is exactly 0, so (0, 12.5) counts as empty.
    @JsonIgnore
    public boolean isEmpty() {
        return (this.Longitude == 0 || this.Latitude == 0);
    }

    public void setLatitude(double latitude) {
        this.Latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.Longitude = longitude;
    }

    @JsonIgnore
    public String toLabel() {
        // Each number is formatted with NumberConverter's default format, with an empty string as
        // its fallback.
        return String.format("Lat: %1$s / Lon: %2$s", NumberConverter.formatDefaultOrDefault(Latitude, ""), NumberConverter.formatDefaultOrDefault(Longitude, ""));
    }

    @Override
    public String toString() {
        return String.format("%1$s;%2$s", NumberConverter.formatDefaultOrDefault(Latitude, ""), NumberConverter.formatDefaultOrDefault(Longitude, ""));
    }

    // Uses ";" as the separator if the text contains one, and a single space otherwise. Exactly
    // two parts must both parse as numbers. For example, "45.5;3.2" gives lat 45.5 and lon 3.2,
    // while "1;2;3" or "45.5  3.2" (two spaces, so three parts) gives null. Precision is left at 0
    // in the result.
    public static Coordinates parse(String values) {
        Coordinates res = null;
        String separator = " ";
        if(values != null){
            // String.split treats the separator as a regular expression, but both ";" and " "
            // match themselves literally.
            if(values.indexOf(";") != -1){
                separator = ";";
            }
            String[] splittedValues = values.split(separator);
            if(splittedValues.length == 2){
                Double lat = NumberConverter.parseDouble(splittedValues[0]);
                Double lon = NumberConverter.parseDouble(splittedValues[1]);
                if(lat != null && lon !=  null){
                    res = new Coordinates();
                    res.setLatitude(lat);
                    res.setLongitude(lon);
                }
            }
        }
        return res;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes latitude, longitude and then precision, the order the parcel constructor reads
        // them in.
        dest.writeDouble(Latitude);
        dest.writeDouble(Longitude);
        dest.writeInt(Precision);
    }
}
