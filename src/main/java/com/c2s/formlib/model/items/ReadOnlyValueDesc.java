/*
 * Describes a read-only form field with no state of its own: it reports the ReadOnlyValue item
 * type and parcels exactly what FieldDesc parcels. It carries the Jackson type name
 * "ReadOnlyValue", and when written to JSON it leaves out properties that still hold their default
 * values.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName(value = "ReadOnlyValue")
@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
public class ReadOnlyValueDesc extends FieldDesc
{

    @Override
    public ItemType getFieldType()
    {
        return ItemType.ReadOnlyValue;
    }

    /**
     * Reads only the FieldDesc part, because writeToParcel writes nothing beyond the base.
     */
    public ReadOnlyValueDesc(Parcel pc) {
        super (pc);
    }

    public ReadOnlyValueDesc() {
        super ();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<ReadOnlyValueDesc> CREATOR = new Parcelable.Creator<ReadOnlyValueDesc>() {
        @Override
        public ReadOnlyValueDesc createFromParcel(Parcel in) {
            return new ReadOnlyValueDesc(in);
        }

        @Override
        public ReadOnlyValueDesc[] newArray(int size) {
            return new ReadOnlyValueDesc[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
