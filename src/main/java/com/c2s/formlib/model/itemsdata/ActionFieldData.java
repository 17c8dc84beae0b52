/*
 * Form field data whose value is a FieldDataList of other field data. It displays as the list's
 * size and forwards operator evaluation to the first element of the list. Its list is written to
 * and read from a Parcel after the superclass state, so the Parcel constructor and writeToParcel
 * must keep the same order. Several other field data classes shown here accept an ActionFieldData
 * in setForcedValue by taking its first element.
 */
package com.c2s.formlib.model.itemsdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import util.IntegerConverter;

import app.form.field.BaseField;
import app.form.field.FormUnit;

@JsonIgnoreProperties(value = "stability", ignoreUnknown = true)
public class ActionFieldData extends  FieldData {

    public static final Parcelable.Creator<ActionFieldData> CREATOR = new Parcelable.Creator<ActionFieldData>() {
        @Override
        public ActionFieldData createFromParcel(Parcel in) {
            return new ActionFieldData(in);
        }

        @Override
        public ActionFieldData[] newArray(int size) {
            return new ActionFieldData[size];
        }
    };

    @JsonProperty("value")
    public FieldDataList Value;

    public ActionFieldData() {
        super();
    }

    public ActionFieldData(String key, String label, ItemType type, FieldDataList value) {
        super(key, label, type);
        this.Value = value;
    }

    /**
     * The list is read only after super(in) has consumed the base state, mirroring writeToParcel;
     * reading in a different order would take bytes from the wrong position.
     */
    public ActionFieldData(Parcel in) {
        super(in);
        Value = in.readParcelable(FieldDataList.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(Value, flags);
    }

    @Override
    public String asDisplayString(FormUnit formUnit) {
        if(Value == null)
            return "";
        // The display shows the element count, produced by IntegerConverter, and never the
        // elements themselves.
        return IntegerConverter.intToString(Value.size(), "");
    }

    @Override
    public boolean setForcedValue(Object pValue, BaseField field) {
        if (pValue == null) {
            Value = null;
            return true;
        }
        // Another ActionFieldData's list object is assigned by reference, so both fields then
        // share one list.
        if (pValue instanceof ActionFieldData){
            Value = ((ActionFieldData) pValue).Value;
            return true;
        }

        // This test must come after the ActionFieldData test, since ActionFieldData is itself a
        // FieldData; any other single FieldData becomes a one-element list.
        if (pValue instanceof FieldData){
            this.Value = new FieldDataList();
            this.Value.add((FieldData) pValue);
            return true;
        }

        if(pValue instanceof FieldDataList){
            this.Value = (FieldDataList) pValue;
            return true;
        }

        return false;
    }

    @Override
    public OperatorResult getOperatorResult(){
        if(Value == null)
            return null;

        if(Value.isEmpty())
            return null;

        // Only the first element drives evaluation and any later elements are ignored; a null
        // first element gives null.
        final FieldData data = Value.get(0);
        if(data == null)
            return null;

        return data.getOperatorResult();
    }

}
