/*
 * Describes a field of item type Separator that carries no settings beyond FieldDesc, so its
 * parcel form is only the base part. It declares no JsonInclude rule of its own.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName (value = "Separator")
public class SeparatorDesc extends FieldDesc
{

    @Override
    public ItemType getFieldType() {
        return ItemType.Separator;
    }

    // Reads nothing beyond the base part, matching writeToParcel.
    public SeparatorDesc(Parcel pc) {
        super (pc);
    }

    public SeparatorDesc() {
        super ();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<SeparatorDesc> CREATOR = new Parcelable.Creator<SeparatorDesc>() {
        @Override
        public SeparatorDesc createFromParcel(Parcel in) {
            return new SeparatorDesc(in);
        }

        @Override
        public SeparatorDesc[] newArray(int size) {
            return new SeparatorDesc[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
