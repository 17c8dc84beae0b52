/*
 * Describes a drawing field built on AttachmentDesc: an optional starting image plus the
 * allowPhoto and allowPick flags, both true by default. It is registered as "Draw" through
 * FieldDesc's subtype list. Parcelling appends the image and the two flags after AttachmentDesc's
 * data, and the constructor reads them back in that order.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.c2s.formlib.data.AttachmentItemData;
import com.fasterxml.jackson.annotation.JsonProperty;

public class DrawDesc extends AttachmentDesc
{
    public DrawDesc() {}

    @Override
    public ItemType getFieldType()
    {
        return ItemType.Draw;
    }


    @JsonProperty(required = false, value = "defaultImage")
    public AttachmentItemData defaultImage;

    @JsonProperty(required = false, value = "allowPhoto")
    public Boolean allowPhoto = true;

    @JsonProperty(required = false, value = "allowPick")
    public Boolean allowPick = true;

    /*****************************
     *  parcelable support
     */
    public DrawDesc(Parcel source)
    {
        super(source);
        // readValue pairs with writeValue, which records a type tag before the value, so an absent
        // image round-trips as null and the field keeps its null default.
        Object object = source.readValue(AttachmentItemData.class.getClassLoader());
        if (object != null)
        {
            defaultImage = (AttachmentItemData) object;
        }
        // Each flag takes one byte in the parcel, so a restored drawing field has allowPhoto and
        // allowPick set to true or false, never null.
        allowPhoto = source.readByte() != 0;
        allowPick = source.readByte() != 0;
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
        dest.writeValue(defaultImage);
        dest.writeByte((byte) (allowPhoto ? 1 : 0));
        dest.writeByte((byte) (allowPick ? 1 : 0));

    }

    public static final Parcelable.Creator<DrawDesc> CREATOR = new Parcelable.Creator<DrawDesc>()
    {
        @Override
        public DrawDesc createFromParcel(Parcel source)
        {
            return new DrawDesc(source);
        }

        @Override
        public DrawDesc[] newArray(int size)
        {
            return new DrawDesc[size];
        }
    };

}
