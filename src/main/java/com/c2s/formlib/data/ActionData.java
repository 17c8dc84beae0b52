/*
 * Holds an action's id and its parameter field descriptors. Jackson reads it from JSON, ignoring a
 * "stability" property and any unknown ones, and it is passed between components as a Parcelable.
 * The parcel constructor reads the id and then the parameter list, in the order writeToParcel
 * writes them.
 */
package com.c2s.formlib.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.c2s.formlib.model.items.FieldDesc;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(value = {"stability"}, ignoreUnknown = true)
public class ActionData implements Parcelable {
    public String id;

    public List<FieldDesc> params;

    public ActionData() {}

    protected ActionData(Parcel parcel) {
        this.id = parcel.readString();
        this.params = new ArrayList<>();
        // FieldDesc's class loader is passed so readList can rebuild the parameter objects.
        parcel.readList(this.params, FieldDesc.class.getClassLoader());
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // writeList keeps each parameter's class, so subclass fields read back in step.
        dest.writeList(this.params);
    }

    public static final Parcelable.Creator<ActionData> CREATOR = new Parcelable.Creator<ActionData>() {
        @Override
        public ActionData createFromParcel(Parcel source) {
            return new ActionData(source);
        }

        @Override
        public ActionData[] newArray(int size) {
            return new ActionData[size];
        }
    };
}
