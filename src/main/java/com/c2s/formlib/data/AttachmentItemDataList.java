/*
 * Lets a whole list of attachments pass through a Parcel as a single Parcelable. The list writes
 * its size first and then each element. The reading constructor uses that count to rebuild the
 * same number of items through AttachmentItemData's CREATOR.
 */
package com.c2s.formlib.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AttachmentItemDataList extends ArrayList<AttachmentItemData> implements Parcelable {
    public static final Creator<AttachmentItemDataList> CREATOR = new Creator<AttachmentItemDataList>() {
        @Override
        public AttachmentItemDataList createFromParcel(Parcel source) {
            return new AttachmentItemDataList(source);
        }

        @Override
        public AttachmentItemDataList[] newArray(int size) {
            return new AttachmentItemDataList[size];
        }
    };

    public AttachmentItemDataList() {
        super();
    }

    protected AttachmentItemDataList(Parcel source) {
        super();
        int nb = source.readInt();
        // The count read first decides how many elements to read, so it must match the size
        // written in writeToParcel.
        for (int i = 0; i < nb; i++)
            this.add(source.<AttachmentItemData>readParcelable(AttachmentItemData.class.getClassLoader()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.size());
        // writeParcelable records each element's class name so readParcelable can find the
        // matching CREATOR. A null element is written as null and comes back as null.
        for (int i = 0; i < this.size(); i++)
            dest.writeParcelable(this.get(i), flags);
    }
}
