/*
 * Describes a checkbox field whose only extra setting is the isVertical orientation flag, which
 * JSON may omit and which the parcel carries as one byte after the FieldDesc data.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonTypeName("CheckBox")
public class CheckBoxDesc extends FieldDesc {

    /**
     * Defaults to true. Under class-level NON_DEFAULT a true value is left out of serialized JSON,
     * and a missing property keeps this default on reading.
     */
    @JsonProperty(value = "isVertical", required=false)
    public Boolean isVertical  = true;

    public ItemType getFieldType(){
        return ItemType.CheckBox;
    }

    public CheckBoxDesc() {
    }

    public CheckBoxDesc(Parcel in) {
        super(in);
        isVertical = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (isVertical ? 1 : 0));
    }

    public static final Parcelable.Creator<CheckBoxDesc> CREATOR = new Parcelable.Creator<CheckBoxDesc>() {
        @Override
        public CheckBoxDesc createFromParcel(Parcel in) {
            return new CheckBoxDesc(in);
        }

        @Override
        public CheckBoxDesc[] newArray(int size) {
            return new CheckBoxDesc[size];
        }
    };
}
