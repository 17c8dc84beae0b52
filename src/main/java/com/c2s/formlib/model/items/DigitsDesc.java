/*
 * Describes a digits field with an integer range and a layout orientation, read from JSON under
 * "Digits". It is parcelled after FieldDesc's fields as min, then max, then the orientation flag.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonTypeName("Digits")
public class DigitsDesc extends FieldDesc
{
    public DigitsDesc() {}

    @Override
    public ItemType getFieldType()
    {
        return ItemType.Digits;
    }

    /**
     * With no name given, the JSON keys are the field names min and max; the defaults span the
     * whole int range, so under NON_DEFAULT an unbounded field omits both keys.
     */
    @JsonProperty(required = false)
    public int min = Integer.MIN_VALUE;

    @JsonProperty(required = false)
    public int max = Integer.MAX_VALUE;

    @JsonProperty(value="isVertical",required=false)
    public Boolean isVertical = true;


    /*****************************
     *  parcelable support
     */
    public DigitsDesc(Parcel source)
    {
        super(source);
        min = source.readInt();
        max = source.readInt();
        // The boxed flag is stored as a single byte, so it always reads back as true or false.
        isVertical = source.readByte()!=0;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeInt(min);
        dest.writeInt(max);
        dest.writeByte((byte)(isVertical ? 1 :0));
    }

    public static final Parcelable.Creator<DigitsDesc> CREATOR = new Parcelable.Creator<DigitsDesc>()
    {
        @Override
        public DigitsDesc createFromParcel(Parcel source)
        {
            return new DigitsDesc(source);
        }

        @Override
        public DigitsDesc[] newArray(int size)
        {
            return new DigitsDesc[size];
        }
    };
}
