/*
 * Marks an address field that adds no state of its own, so both parcel paths only delegate to
 * FieldDesc; the class mainly supplies the Address item type and the "Address" JSON type name.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonTypeName("Address")
public class AddressDesc extends FieldDesc {
    public AddressDesc() {
    }

    public AddressDesc(Parcel in) {
        super(in);
    }

    /**
     * Each descriptor subclass in this package returns its own ItemType constant here; this one
     * reports Address.
     */
    public ItemType getFieldType(){
        return ItemType.Address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<AddressDesc> CREATOR = new Parcelable.Creator<AddressDesc>() {
        @Override
        public AddressDesc createFromParcel(Parcel in) {
            return new AddressDesc(in);
        }

        @Override
        public AddressDesc[] newArray(int size) {
            return new AddressDesc[size];
        }
    };
}
