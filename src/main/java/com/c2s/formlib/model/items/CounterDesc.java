/*
 * Describes a counter field with bounds min and max, defaulting to 0 and 100, plus an orientation
 * flag. On JSON it uses the type name Counter and omits values left at their defaults. The Parcel
 * layout after FieldDesc's data is min, then max, then isVertical as one byte, and the Parcel
 * constructor must read them in that order.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName(value="Counter")
@JsonInclude(value=JsonInclude.Include.NON_DEFAULT)
public class CounterDesc
extends FieldDesc {
    public static final Parcelable.Creator<CounterDesc> CREATOR = new Parcelable.Creator<CounterDesc>(){

        @Override
        public CounterDesc createFromParcel(Parcel parcel) {
            return new CounterDesc(parcel);
        }

        @Override
        public CounterDesc[] newArray(int size) {
            return new CounterDesc[size];
        }
    };
    @JsonProperty(required=false)
    public int max = 100;
    @JsonProperty(required=false)
    public int min = 0;
    @JsonProperty(value="isVertical", required=false)
    public Boolean isVertical = Boolean.TRUE;

    public CounterDesc() {
    }

    public CounterDesc(Parcel parcel) {
        super(parcel);
        // min is read before max, mirroring writeToParcel, even though max is declared first.
        this.min = parcel.readInt();
        this.max = parcel.readInt();
        this.isVertical = parcel.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ItemType getFieldType() {
        return ItemType.Counter;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.min);
        parcel.writeInt(this.max);
        parcel.writeByte((byte)(this.isVertical ? 1 : 0));
    }

}
