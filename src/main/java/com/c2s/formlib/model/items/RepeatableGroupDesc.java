/*
 * Describes a container item of type RepeatableGroup that adds three settings on top of
 * BaseContainerDesc: maxRow, nbRowOnInit and isCollapsable. The Parcel constructor and
 * writeToParcel must handle these three values in the same order after the base part. If the order
 * differs, every value after the mismatch is misread.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
public class RepeatableGroupDesc extends BaseContainerDesc
{
    @JsonProperty (value = "maxRow")
    public int          maxRow = 3;
    @JsonProperty (value = "nbRowOnInit")
    public int          nbRowOnInit = 0;
    @JsonProperty (value = "isCollapsable")
    public Boolean      isCollapsable = true;


    public RepeatableGroupDesc(Parcel pc)
    {
        super (pc);
        // Read order mirrors writeToParcel: maxRow, nbRowOnInit, then isCollapsable as a single
        // byte.
        maxRow = pc.readInt ();
        nbRowOnInit = pc.readInt ();
        // Any nonzero byte reads as true; writeToParcel only writes 1 or 0.
        isCollapsable = pc.readByte() != 0;
    }

    public RepeatableGroupDesc()
    {
        super ();
    }

    @Override
    public ItemType getFieldType()
    {
        return ItemType.RepeatableGroup;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeInt (maxRow);
        dest.writeInt (nbRowOnInit);
        // Unboxing requires isCollapsable to be non-null when the object is parceled.
        dest.writeByte((byte) (isCollapsable ? 1 : 0) );
    }

    public static final Parcelable.Creator<RepeatableGroupDesc> CREATOR = new Parcelable.Creator<RepeatableGroupDesc>()
    {
        @Override
        public RepeatableGroupDesc createFromParcel(Parcel in) {
            return new RepeatableGroupDesc(in);
        }

        @Override
        public RepeatableGroupDesc[] newArray(int size) {
            return new RepeatableGroupDesc[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
