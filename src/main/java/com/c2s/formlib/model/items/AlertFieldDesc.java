/*
 * Alert variant of RadioListDesc that reuses the parent's parcel layout and JSON fields unchanged.
 * It differs only in the Alert item type, the "Alert" JSON type name and a CREATOR that rebuilds
 * an AlertFieldDesc rather than the parent class.
 */
package com.c2s.formlib.model.items;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonTypeName("Alert")
@SuppressLint("ParcelCreator")
public class AlertFieldDesc extends RadioListDesc {

    public static final Parcelable.Creator<AlertFieldDesc> CREATOR = new Parcelable.Creator<AlertFieldDesc>() {
        public AlertFieldDesc createFromParcel(Parcel in) {
            return new AlertFieldDesc(in);
        }

        @Override
        public AlertFieldDesc[] newArray(int size) {
            return new AlertFieldDesc[size];
        }
    };

    public AlertFieldDesc() {
    }

    public AlertFieldDesc(Parcel in) {
        super(in);
    }

    public ItemType getFieldType(){
        return ItemType.Alert;
    }
}
