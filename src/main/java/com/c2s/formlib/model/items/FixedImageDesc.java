/*
 * Describes an attachment field that shows a fixed image, registered in JSON under "FixedImage"
 * and holding the image in fixedImage. It reports ItemType.FixedImage, one of the kinds
 * canDuplicateData excludes even when canDuplicate is true. Parcelling is left to AttachmentDesc.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.c2s.formlib.data.AttachmentItemData;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonTypeName("FixedImage")
public class FixedImageDesc extends AttachmentDesc
{
    public FixedImageDesc() {}

    public FixedImageDesc(Parcel source)
    {
        super(source);
    }

    @Override
    public ItemType getFieldType()
    {
        return ItemType.FixedImage;
    }


    public static final Parcelable.Creator<FixedImageDesc> CREATOR = new Creator<FixedImageDesc>()
    {
        @Override
        public FixedImageDesc createFromParcel(Parcel source)
        {
            return new FixedImageDesc(source);
        }

        @Override
        public FixedImageDesc[] newArray(int size)
        {
            return new FixedImageDesc[size];
        }
    };


    /**
     * Read from the JSON key fixedImage; when that key is absent the field stays null.
     */
    @JsonProperty(required = false, value = "fixedImage")
    public AttachmentItemData fixedImage;

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
    }
}
