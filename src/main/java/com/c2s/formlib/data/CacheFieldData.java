/*
 * Holds a cached field value together with its date, both as plain strings. It can cross a Parcel
 * as two strings, written and read in the same order. toString gives back the value alone.
 */
package com.c2s.formlib.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(value = {"stability"}, ignoreUnknown = true)
public class CacheFieldData implements Parcelable {
    public String value;
    public String date;

    // Reads value and then date, matching the order used in writeToParcel.
    public CacheFieldData(Parcel source) {
        this.value = source.readString();
        this.date = source.readString();

    }

    public CacheFieldData() {
    }

    // The date is stored exactly as given, with no parsing or format check.
    public CacheFieldData(String value, String date) {
        this.value = value;
        this.date = date;
    }

    public static final Creator<CacheFieldData> CREATOR = new Creator<CacheFieldData>() {
        @Override
        public CacheFieldData createFromParcel(Parcel source) {
            return new CacheFieldData(source);
        }

        @Override
        public CacheFieldData[] newArray(int size) {
            return new CacheFieldData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeString(date);
    }
}
