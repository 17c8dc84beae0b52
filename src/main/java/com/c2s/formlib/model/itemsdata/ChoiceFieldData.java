/*
 * Form field data holding a single Choice. A forced value is built as a new Choice from a Choice
 * or a trimmed string, copied from another ChoiceFieldData, or taken from the first element of an
 * ActionFieldData. It then passes through the field's acceptAction filter. The display uses the
 * choice label, while toString and evaluation use the choice value.
 */
package com.c2s.formlib.model.itemsdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.c2s.formlib.model.items.Choice;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.form.field.BaseField;
import app.form.field.FilterResult;
import app.form.field.FormUnit;

@JsonIgnoreProperties(value = "stability", ignoreUnknown = true)
public class ChoiceFieldData extends FieldData {

    public static final Parcelable.Creator<ChoiceFieldData> CREATOR = new Parcelable.Creator<ChoiceFieldData>() {
        @Override
        public ChoiceFieldData createFromParcel(Parcel in) {
            return new ChoiceFieldData(in);
        }

        @Override
        public ChoiceFieldData[] newArray(int size) {
            return new ChoiceFieldData[size];
        }
    };

    @JsonProperty("value")
    public Choice Value;

    public ChoiceFieldData() {
        super();
    }

    public ChoiceFieldData(String key, String label, ItemType type, Choice value) {
        super(key, label, type);
        // An empty Choice is dropped so that Value stays null, which keeps isFilled false for it.
        if (value != null && value.isEmpty())
            value = null;
        if (value != null)
            Value = value;
    }

    public ChoiceFieldData(Parcel in) {
        super(in);
        Value = in.readParcelable(Choice.class.getClassLoader());
    }

    @Override
    @JsonIgnore
    public boolean isFilled() {
        return Value != null;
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
         return Value.getLabel();
    }

    @Override
    public boolean setForcedValue(Object pValue, BaseField field) {
        Choice n = null;
        if (pValue == null) {
            Value = null;
            return true;
        }
        else if (pValue instanceof ChoiceFieldData) {
            n = ((ChoiceFieldData) pValue).Value;
        }
        else if (pValue instanceof Choice) {
            final Choice cd = (Choice) pValue;
            // The copy is built from only the label and the choice value, with null as the third
            // constructor argument.
            n = new Choice(cd.getLabel(), cd.getChoiceValue(), null);
        }
        else if (pValue instanceof String) {
            // The trimmed string serves as both label and value: " Yes " becomes a Choice labelled
            // and valued "Yes".
            String v = ((String) pValue).trim();
            n = new Choice(v, v, null);
        }else{
            // Only the first element is used; an empty action leaves n null, so the method returns
            // false.
            if(pValue instanceof ActionFieldData){
                final ActionFieldData actionFieldData = (ActionFieldData)pValue;
                if(actionFieldData.Value != null && !actionFieldData.Value.isEmpty()){
                    final FieldData fdata = actionFieldData.Value.get(0);
                    return setForcedValue(fdata,field);
                }
            }
        }
        if (n == null)
            return false;

        if (field == null) {
            Value = n;
            return true;
        }
        FilterResult res = new FilterResult(n);
        if (field.acceptAction(res)) {
            // The filtered result replaces the choice only when the filter marked it as applied; a
            // rejection leaves Value unchanged.
            n = res.applied ? (Choice) res.result : (Choice) res.input;
            Value = n;
            return true;
        }
        return false;


    }

    @Override
    public String toString() {
        return Value == null ? "" : Value.getChoiceValue();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            // A null or empty Value counts as equal to null.
            return Value == null || Value.isEmpty();
        }
        if (other instanceof ChoiceFieldData) {
            final ChoiceFieldData that = (ChoiceFieldData) other;
            if (Value == null)
                return that.Value == null ;
            return Value.equals(that.Value);
        }
        return false;
    }

    @Override
    public OperatorResult getOperatorResult() {
        if (Value != null) {
            final OperatorResult ret = new OperatorResult();
            // The choice value, not its label, is the result, tagged 7.
            ret.EvalResult = Value.getChoiceValue();
            ret.EvalResultType = 7;
            return ret;
        }
        return null;
    }
}
