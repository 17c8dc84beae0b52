/*
 * Describes a code-reader form field, extending FieldDesc with an equipment-search flag and two
 * optional string constraints read from JSON. The Parcel layout continues after FieldDesc's part:
 * searchEquipment as one byte, then mustBeOfSchema and mustHaveQCTag. The Parcel constructor reads
 * them back in that same order.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CodeReaderDesc
extends FieldDesc {
    public static final Parcelable.Creator<CodeReaderDesc> CREATOR = new Parcelable.Creator<CodeReaderDesc>(){

        @Override
        public CodeReaderDesc createFromParcel(Parcel parcel) {
            return new CodeReaderDesc(parcel);
        }

        @Override
        public CodeReaderDesc[] newArray(int size) {
            return new CodeReaderDesc[size];
        }
    };
    /**
     * Defaults to false when JSON omits it, and travels as 1 or 0 in a single Parcel byte.
     */
    @JsonProperty(required=false)
    public boolean searchEquipment = false;
    @JsonProperty(required=false)
    public String mustBeOfSchema;
    @JsonProperty(required=false)
    public String mustHaveQCTag;

    public CodeReaderDesc() {
    }

    public CodeReaderDesc(Parcel parcel) {
        super(parcel);
        this.searchEquipment = parcel.readByte() != 0;
        this.mustBeOfSchema = parcel.readString();
        this.mustHaveQCTag = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ItemType getFieldType() {
        return ItemType.CodeReader;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeByte((byte)(this.searchEquipment ? 1 : 0));
        parcel.writeString(this.mustBeOfSchema);
        parcel.writeString(this.mustHaveQCTag);
    }

}
