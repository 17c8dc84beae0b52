/*
 * Holds one suggestion from an auto-complete search: a displayed title, a details line, the
 * underlying value, and an optional map of extra string key/value information. It passes through a
 * Parcel as three strings followed by a count and then that many key/value pairs.
 */
package com.c2s.formlib.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class AutoCompleteSearchResult implements Parcelable {
    public String title;
    public String details;
    public String value;
    public HashMap<String, String> otherInformations;

    public static final Creator<AutoCompleteSearchResult> CREATOR = new Creator<AutoCompleteSearchResult>() {
        @Override
        public AutoCompleteSearchResult createFromParcel(Parcel source) {
            return new AutoCompleteSearchResult(source);
        }

        @Override
        public AutoCompleteSearchResult[] newArray(int size) {
            return new AutoCompleteSearchResult[size];
        }
    };

    public AutoCompleteSearchResult() {
    }

    /**
     * Always creates a map, even when the count read is 0, so an instance whose map was null comes
     * back with an empty map after a parcel round trip.
     */
    private AutoCompleteSearchResult(Parcel source) {
        this.title = source.readString();
        this.details = source.readString();
        this.value = source.readString();
        this.otherInformations = new HashMap<String, String>();
        int nb = source.readInt();
        for(int i = 0; i < nb; i++){
            String key = source.readString();
            String value = source.readString();
            this.otherInformations.put(key, value);
        }
    }

    /**
     * The extra information map stays null until addOtherInfo creates it.
     */
    public AutoCompleteSearchResult(String title, String details, String value) {
        this.title = title;
        this.details = details;
        this.value = value;
    }

    public AutoCompleteSearchResult(String title, String details, String value, HashMap<String, String> otherInformations) {
        this.title = title;
        this.details = details;
        this.value = value;
        this.otherInformations = otherInformations;
    }

    /**
     * Creates the map on first use and keeps the first value stored for a key, so a later call
     * with the same key is ignored.
     */
    public void addOtherInfo(String key, String value) {
        if(otherInformations == null){
            otherInformations = new HashMap<String, String>();
        }
        if(!otherInformations.containsKey(key)) {
            otherInformations.put(key, value);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(details);
        dest.writeString(value);
        // A null map is written as a count of 0, which keeps the layout the constructor expects.
        if(otherInformations != null){
            dest.writeInt(otherInformations.size());
            for(Map.Entry<String, String> entry : otherInformations.entrySet()){
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
        else
            dest.writeInt(0);
    }
}
