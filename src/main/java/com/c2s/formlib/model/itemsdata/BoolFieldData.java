/*
 * Form field data holding a nullable Boolean. setForcedValue turns numbers, strings, booleans and
 * numeric, text or boolean field data into a Boolean through BooleanConverter.parseBoolean; for an
 * ActionFieldData it recurses on the first element. When a field is given, that field's
 * acceptAction filter can still reject or replace the value before it is stored. The three-state
 * value goes into a Parcel as a single byte, and evaluation returns the Boolean under code 8.
 */
package com.c2s.formlib.model.itemsdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import util.BooleanConverter;

import app.form.field.BaseField;
import app.form.field.FilterResult;
import app.form.field.FormUnit;

@JsonIgnoreProperties(value = "stability", ignoreUnknown = true)
public class BoolFieldData extends FieldData {

    public static final Parcelable.Creator<BoolFieldData> CREATOR = new Parcelable.Creator<BoolFieldData>() {
        @Override
        public BoolFieldData createFromParcel(Parcel source) {
            return new BoolFieldData(source);
        }

        @Override
        public BoolFieldData[] newArray(int size) {
            return new BoolFieldData[size];
        }
    };

    @JsonProperty("value")
    public Boolean Value;


    public BoolFieldData() {
        super();
    }

    public BoolFieldData(String key, String label, ItemType type, Boolean value) {
        super(key, label, type);
        Value = value;
    }

    public BoolFieldData(Parcel in) {
        super(in);
        // One byte is read: 2 means null, any other nonzero value means true, matching the
        // encoding in writeToParcel.
        final byte tmp = in.readByte();
        Value = tmp == 2 ? null : tmp != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Writes 1 for true, 0 for false and 2 for null.
        dest.writeByte((byte) (Value == null ? 2 : (Value ? 1 : 0)));
    }

    @Override
    public String asDisplayString(FormUnit formUnit) {
        if(Value == null)
            return "";
        // The displayed text comes from BooleanConverter's localized form, and null shows as an
        // empty string.
        return BooleanConverter.localizedBoolean(Value);
    }

    @Override
    public boolean isFilled() {
        // False counts as filled; only null does not.
        return Value != null;
    }

    @Override
    public boolean setForcedValue(Object pValue, BaseField field) {

        // The value stays null for types that are not handled or for input that cannot be parsed,
        // which makes the method return false without touching Value.
        Boolean o = null;

        if (pValue == null) {
            Value =null ;
            return true;
        }

        if (pValue instanceof IntFieldData) {
            // Numeric field data are converted through their text form; for example, an
            // IntFieldData holding 1 is parsed from "1", and the outcome depends on what
            // parseBoolean accepts.
            o = BooleanConverter.parseBoolean(((IntFieldData) pValue).Value.toString(), null);
        } else if (pValue instanceof StringFieldData) {
            o = BooleanConverter.parseBoolean(((StringFieldData) pValue).Value, null);
        } else if (pValue instanceof DoubleFieldData) {
            // A null Double value yields null directly, so the method fails without parsing.
            o = ((DoubleFieldData) pValue).Value == null ? null : BooleanConverter.parseBoolean(((DoubleFieldData) pValue).Value.toString(), null);
        } else if (pValue instanceof FloatFieldData) {
            o = BooleanConverter.parseBoolean(String.valueOf(((FloatFieldData) pValue).Value), null);
        } else if(pValue instanceof BoolFieldData){
            // Copied as is; a null Value here leads to a false return instead of clearing this
            // field.
            o = ((BoolFieldData)pValue).Value;
        } else if (pValue instanceof Boolean) {
            o = BooleanConverter.parseBoolean(pValue.toString(), null);
        } else if (pValue instanceof String) {
            o = BooleanConverter.parseBoolean((String) pValue, null);
        } else if ((pValue instanceof Double) || (pValue instanceof Integer)) {
            o = BooleanConverter.parseBoolean(pValue.toString(), null);
        }
        else{
            // An ActionFieldData is replaced by its first element and the whole conversion
            // restarts with it. An empty action falls through to the null check and returns false.
            if(pValue instanceof ActionFieldData){
                final ActionFieldData actionFieldData = (ActionFieldData)pValue;
                if(actionFieldData.Value != null && !actionFieldData.Value.isEmpty()){
                    final FieldData fdata = actionFieldData.Value.get(0);
                    return setForcedValue(fdata,field);
                }
            }
        }

        if (o == null)
            return false;

        // Without a field, no filter runs and the parsed value is stored as is.
        if (field == null) {
            Value = o;
            return true;
        }
        final FilterResult res = new FilterResult(o);
        if (field.acceptAction(res)) {
            // The filter may replace the value: res.result is used only when the filter marked it
            // as applied, otherwise the original input is kept. A rejected value leaves Value
            // unchanged and returns false.
            o = (Boolean) (res.applied ? res.result : res.input);
            Value = o;
            return true;
        }
        return false;


    }

    @Override
    public boolean equals(Object other) {
        // Only an unset value equals null; false does not.
        if (other == null) {
            return Value == null;
        }
        if (other instanceof BoolFieldData) {
            final BoolFieldData that = (BoolFieldData) other;
            if (Value == null)
                return that.Value == null;
            return Value.equals(that.Value);
        }
        return false;
    }

    @Override
    public OperatorResult getOperatorResult() {
        Boolean result = null;
        if (Value != null) {
            result = Value;
            if(result != null) {
                final OperatorResult ret = new OperatorResult();
                ret.EvalResult = result;
                ret.EvalResultType = 8;
                return ret;
            }
        }
        return null;
    }

}
