/*
 * Describes an attachment field whose attachment is fixed, registered in JSON under
 * "FixedAttachment" and holding it in fixedAttachment. It reports ItemType.FixedAttachment, which
 * makes canDuplicateData return false whatever canDuplicate says. Parcelling is left to
 * AttachmentDesc.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.c2s.formlib.data.AttachmentItemData;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonTypeName("FixedAttachment")
public class FixedAttachmentDesc extends AttachmentDesc
{
    public FixedAttachmentDesc() {}

    public FixedAttachmentDesc(Parcel source)
    {
        super(source);
    }

    @Override
    public ItemType getFieldType()
    {
        return ItemType.FixedAttachment;
    }


    public static final Parcelable.Creator<FixedAttachmentDesc> CREATOR = new Creator<FixedAttachmentDesc>()
    {
        @Override
        public FixedAttachmentDesc createFromParcel(Parcel source)
        {
            return new FixedAttachmentDesc(source);
        }

        @Override
        public FixedAttachmentDesc[] newArray(int size)
        {
            return new FixedAttachmentDesc[size];
        }
    };


    /**
     * Read from the JSON key fixedAttachment; when that key is absent the field stays null.
     */
    @JsonProperty(required = false, value = "fixedAttachment")
    public AttachmentItemData fixedAttachment;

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
