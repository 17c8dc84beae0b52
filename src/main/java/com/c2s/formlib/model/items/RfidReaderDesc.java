/*
 * Describes a field of item type RfidReader whose only extra setting is an optional delimiter
 * string. JSON binding tolerates unknown properties and omits default values on write. The parcel
 * form is the FieldDesc part followed by the delimiter.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName(value = "RfidReader")
@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
@JsonIgnoreProperties(ignoreUnknown = true)
public class RfidReaderDesc extends FieldDesc
{
    @JsonProperty (required = false)
    public String delimiter = null;

    public RfidReaderDesc() {}

    @Override
    public ItemType getFieldType() {
        return ItemType.RfidReader;
    }

    public RfidReaderDesc(Parcel pc) {
        super (pc);
        // Read after the base part, matching writeToParcel. A null delimiter written with
        // writeString reads back as null.
        delimiter = pc.readString ();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay the last value written so it lines up with the read in the Parcel constructor.
        dest.writeString (delimiter);
    }

    public static final Parcelable.Creator<RfidReaderDesc> CREATOR = new Parcelable.Creator<RfidReaderDesc>() {
        @Override
        public RfidReaderDesc createFromParcel(Parcel in) {
            return new RfidReaderDesc(in);
        }

        @Override
        public RfidReaderDesc[] newArray(int size) {
            return new RfidReaderDesc[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
