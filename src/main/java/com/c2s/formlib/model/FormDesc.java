/*
 * Holds a form's header attributes and lets them be written to and rebuilt from an Android Parcel.
 */
package com.c2s.formlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <form
 *      id=""
 *      name=""
 *      type=""
 *      version=""
 *      description= "">
 */
public class FormDesc implements Parcelable {

    public String id;
    public String name;
    public String type;
    public int version;
    public String description;

    public static final Parcelable.Creator<FormDesc> CREATOR = new Parcelable.Creator<FormDesc>() {

        public FormDesc createFromParcel(Parcel in) {
            return new FormDesc(in);
        }

        public FormDesc[] newArray(int size) {
            return new FormDesc[size];
        }
    };

    public FormDesc() {

    }

    /**
     * Reads in exactly the order writeToParcel writes: id, version, type, name, description.
     * Changing one order without the other assigns values to the wrong fields.
     */
    public FormDesc(Parcel in) {
        id = in.readString();
        version = in.readInt();
        type = in.readString();
        name = in.readString();
        description = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(version);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(description);
    }
}
