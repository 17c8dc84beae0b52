/*
 * Holds a tooltip as an int type code plus a string value and parcels both directly, with no base
 * class. JSON binding reads toolTipType and value, ignores unknown keys and also explicitly
 * ignores a stability key.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(value = "stability", ignoreUnknown = true)
public class ToolTip implements Parcelable{

    /**
     * Codes 0, 1 and 2 for the type field. The field is a plain int, so other numbers are accepted
     * without complaint.
     */
    public static final int NONE = 0;
    public static final int TEXT = 1;
    public static final int LINK = 2;

    @JsonProperty(value = "toolTipType")
    public int type;
    @JsonProperty (value = "value")
    public String value;

    public ToolTip()
    {
    }

    public ToolTip(Parcel in)
    {
        // Read in the same order that writeToParcel writes: type, then value.
        type = in.readInt();
        value = in.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(type);
        dest.writeString(value);
    }


    public static final Parcelable.Creator<ToolTip> CREATOR = new Parcelable.Creator<ToolTip>()
    {

        @Override
        public ToolTip createFromParcel(Parcel in)
        {
            return new ToolTip(in);
        }

        @Override
        public ToolTip[] newArray(int size)
        {
            return new ToolTip[size];
        }
    };
}
