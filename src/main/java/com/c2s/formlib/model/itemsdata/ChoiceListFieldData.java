/*
 * Form field data holding a ChoiceList. A forced value comes from another ChoiceListFieldData, a
 * ChoiceList, a string parsed by ChoiceList.parse, or the first element of an ActionFieldData.
 * When a field is given, the value also passes through that field's acceptAction filter. Display
 * and toString both use toDisplayString, and evaluation returns the list itself under code 9.
 */
package com.c2s.formlib.model.itemsdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.c2s.formlib.model.items.ChoiceList;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.form.field.BaseField;
import app.form.field.FilterResult;
import app.form.field.FormUnit;

@JsonIgnoreProperties(value = "stability", ignoreUnknown = true)
public class ChoiceListFieldData extends FieldData {

    public static final Parcelable.Creator<ChoiceListFieldData> CREATOR = new Parcelable.Creator<ChoiceListFieldData>() {
        @Override
        public ChoiceListFieldData createFromParcel(Parcel in) {
            return new ChoiceListFieldData(in);
        }

        @Override
        public ChoiceListFieldData[] newArray(int size) {
            return new ChoiceListFieldData[size];
        }
    };

    @JsonProperty("value")
    public ChoiceList Value;

    public ChoiceListFieldData() {
        super();
    }

    public ChoiceListFieldData(String key, String label, ItemType type, ChoiceList value) {
        super(key, label, type);
        Value = value;
    }

    public ChoiceListFieldData(Parcel in) {
        super(in);
        Value = in.readParcelable(ChoiceList.class.getClassLoader());
    }

    @Override
    @JsonIgnore
    public boolean isFilled() {
        // An empty list is not filled, which matches equals, where an empty list counts as equal
        // to null.
        return Value != null && Value.size() > 0;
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

        if (Value == null)
            return "";
        return Value.toDisplayString();
    }

    @Override
    public boolean setForcedValue(Object pValue, BaseField field) {
        ChoiceList n = null;
        if (pValue == null) {
            Value = null;
            return true;
        }
        else if (pValue instanceof ChoiceListFieldData) {
            // The other field's list object is shared rather than copied, and a null list makes
            // the method fail.
            n = ((ChoiceListFieldData) pValue).Value;
        }
        else if (pValue instanceof ChoiceList) {
            n = (ChoiceList) pValue;
        }else{

            if(pValue instanceof ActionFieldData){
                final ActionFieldData data =(ActionFieldData)pValue;
                if(data.Value != null && !data.Value.isEmpty()){
                    final FieldData fdata = data.Value.get(0);
                    return setForcedValue(fdata,field);
                }
                else{
                    // An empty or null action list returns false here, before the string check is
                    // reached.
                    return false;
                }
            }
            if (pValue instanceof String) {
                // Parsing is left to ChoiceList.parse, and a null result makes the method return
                // false.
                n = ChoiceList.parse((String) pValue);
            }
        }
        if (n == null)
            return false;

        if (field == null) {
            Value = n;
            return true;
        }
        final FilterResult res = new FilterResult(n);
        if (field.acceptAction(res)) {
            // The filtered result replaces the input only when the filter marked it as applied; a
            // rejection leaves Value unchanged.
            n = res.applied ? (ChoiceList) res.result : (ChoiceList) res.input;
            Value = n;
            return true;
        }
        return false;


    }


    @Override
    public String toString() {
        return Value == null ? "" : Value.toDisplayString();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            // Null and empty lists are treated as the same value on both sides: an empty list
            // equals a ChoiceListFieldData with no list, and both equal null.
            return Value == null || Value.size() == 0;
        }

        if (other instanceof ChoiceListFieldData) {
            final ChoiceListFieldData that = (ChoiceListFieldData) other;
            if (Value == null)
                return that.Value == null || that.Value.size() == 0;
            return that.Value == null ? Value.size() == 0 : Value.equals(that.Value);
        }
        return false;
    }

    @Override
    public OperatorResult getOperatorResult() {
        if (Value != null) {
            final OperatorResult ret = new OperatorResult();
            // The list object itself, not a string, is the result, tagged 9.
            ret.EvalResult = Value;
            ret.EvalResultType = 9;
            return ret;
        }
        return null;
    }
}
