/*
 * A ComboDesc variant shown as a list of checkboxes, with its own item type and JSON type name.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonTypeName("CheckBoxList")
public class CheckBoxListDesc extends ComboDesc {

    /**
     * Sets the inherited flag only on this path; the parcel constructor leaves it to whatever
     * ComboDesc's parcel constructor restores.
     */
    public CheckBoxListDesc() {
        isCheckBoxList = true;
    }

    public CheckBoxListDesc(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<CheckBoxListDesc> CREATOR = new Parcelable.Creator<CheckBoxListDesc>() {
        @Override
        public CheckBoxListDesc createFromParcel(Parcel in) {
            return new CheckBoxListDesc(in);
        }

        @Override
        public CheckBoxListDesc[] newArray(int size) {
            return new CheckBoxListDesc[size];
        }
    };

    @Override
    public ItemType getFieldType(){
        return ItemType.CheckBoxList;
    }
}
