/*
 * Marks a dialog container in the form model: it adds no properties, reports ItemType.Dialog, and
 * leaves JSON content and parcelling to BaseContainerDesc. Having no JsonTypeName of its own, it
 * gets its JSON type name "Dialog" from FieldDesc's subtype list.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

public class DialogDesc extends BaseContainerDesc
{
    public DialogDesc() {}

    @Override
    public ItemType getFieldType()
    {
        return ItemType.Dialog;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /*****************************
     *  parcelable support
     */
    public DialogDesc(Parcel source)
    {
        super(source);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<DialogDesc> CREATOR = new Parcelable.Creator<DialogDesc>()
    {
        @Override
        public DialogDesc createFromParcel(Parcel source)
        {
            return new DialogDesc(source);
        }

        @Override
        public DialogDesc[] newArray(int size)
        {
            return new DialogDesc[size];
        }
    };

}
