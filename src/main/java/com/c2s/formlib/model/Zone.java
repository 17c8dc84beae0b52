/*
 * A zone with an id and a list of field descriptions, written to an Android Parcel as the id
 * followed by the items.
 */
package com.c2s.formlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.c2s.formlib.model.items.FieldDesc;

import java.util.ArrayList;
import java.util.List;

/**
 * <zone
 *     id="">
 *     <item />
 * </zone>
 */
public class Zone implements Parcelable{
    public String id;
    public List<FieldDesc> items;

    public static final Parcelable.Creator<Zone> CREATOR = new Parcelable.Creator<Zone>() {

        public Zone createFromParcel(Parcel in) {
            return new Zone(in);
        }

        public Zone[] newArray(int size) {
            return new Zone[size];
        }
    };

    public Zone() {

    }

    /**
     * Items are read into a new ArrayList using FieldDesc's class loader, so the field classes
     * written by writeToParcel must be reachable through that loader.
     */
    public Zone(Parcel in) {
        id = in.readString();
        items = new ArrayList<>();
        in.readList(items, FieldDesc.class.getClassLoader());
    }


    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeList(items);
    }
}
