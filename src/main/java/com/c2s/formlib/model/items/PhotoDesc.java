/*
 * Describes a photo field that reuses all AttachmentDesc data and changes only the reported type
 * to Photo. Parcel reading and writing pass straight through to the base class, so the parcel
 * layout is exactly the AttachmentDesc layout.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("Photo")
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class PhotoDesc extends AttachmentDesc {

	/**
	 * Parcel readers that look up this class's creator get PhotoDesc objects back instead of the
	 * base type.
	 */
	public static final Parcelable.Creator<PhotoDesc> CREATOR = new Parcelable.Creator<PhotoDesc>() {
        public PhotoDesc createFromParcel(Parcel in) {
            return new PhotoDesc(in);
        }

		@Override
		public PhotoDesc[] newArray(int size) {
		  return new PhotoDesc[size];
		}
    };

	public PhotoDesc() {
		super();
	}
	
    public PhotoDesc(Parcel in) {
        super(in);
    }

	@Override
	public ItemType getFieldType() {
		return ItemType.Photo;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }
}
