/*
 * Describes an item of type Signature that reuses the state and parcel layout of AttachmentDesc
 * unchanged and only overrides the reported item type. Its Parcel constructor and writeToParcel
 * delegate straight to the base class, so any layout change in AttachmentDesc applies here as
 * well.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

public class SignatureDesc extends AttachmentDesc
{
    @Override
    public ItemType getFieldType() {
        return ItemType.Signature;
    }

    public SignatureDesc(Parcel pc) {
        super (pc);
    }

    public SignatureDesc() {
        super ();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<SignatureDesc> CREATOR = new Parcelable.Creator<SignatureDesc>() {
        @Override
        public SignatureDesc createFromParcel(Parcel in) {
            return new SignatureDesc(in);
        }

        @Override
        public SignatureDesc[] newArray(int size) {
            return new SignatureDesc[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
