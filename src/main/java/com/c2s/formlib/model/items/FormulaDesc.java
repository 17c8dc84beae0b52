/*
 * Describes a formula field that has no properties beyond FieldDesc's and is registered in JSON as
 * "Formula". Its ItemType.Formula puts it among the kinds canDuplicateData refuses to duplicate.
 * Its parcel form is exactly FieldDesc's, because both parcel methods only call super.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonTypeName("Formula")
public class FormulaDesc extends FieldDesc {
    public FormulaDesc() {
    }

    @Override
    public ItemType getFieldType() {
        return ItemType.Formula;
    }

    /*****************************
     * parcelable support
     */
    public FormulaDesc(Parcel source) {
        super(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

    }

    public static final Parcelable.Creator<FormulaDesc> CREATOR = new Parcelable.Creator<FormulaDesc>() {
        @Override
        public FormulaDesc createFromParcel(Parcel source) {
            return new FormulaDesc(source);
        }

        @Override
        public FormulaDesc[] newArray(int size) {
            return new FormulaDesc[size];
        }
    };
}
