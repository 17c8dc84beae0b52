/*
 * Holds a nullable Integer answer for a form field and converts other field data, raw numbers and
 * strings into it. setForcedValue turns the source into an Integer, lets the field's filter accept
 * or change it when a BaseField is given, and assigns only when both succeed; otherwise Value
 * keeps its old content. Jackson maps Value to "value", Parcel carries it as a string, and
 * getOperatorResult exposes it to formula evaluation.
 */
package com.c2s.formlib.model.itemsdata;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import util.IntegerConverter;

import app.form.field.BaseField;
import app.form.field.FilterResult;
import app.form.field.FormUnit;

/**
 * Unknown JSON properties and a "stability" property are skipped when reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true, value={"stability"})
public class IntFieldData extends FieldData {

    public IntFieldData() {}

    public IntFieldData(String formGid, String fieldId, ItemType type, Integer value) {
        super(formGid, fieldId, type);
        Value = value;
    }

    @Override
    public boolean isFilled() {
        return Value != null;
    }

    @Override
    public String asDisplayString(FormUnit unit) {
        return IntegerConverter.integerToString(Value, "");
    }

    @Override
    public OperatorResult getOperatorResult() {
        // An empty field yields null rather than an OperatorResult, unlike FloatFieldData, which
        // returns one with a null EvalResult.
        if (Value != null) {
            OperatorResult opResult = new OperatorResult();
            opResult.EvalResult = Value;
            opResult.EvalResultType = 0;
            return opResult;
        }

        return null;
    }

    @Override
    public boolean setForcedValue(Object value, BaseField baseField) {
        // Null value - set empty & return true
        if (value == null) {
            Value = null;
            return true;
        }

        // There is no try/catch here, so exceptions from the converters or casts reach the caller.
        // A java.lang.Float, or any type not listed below, leaves newVal null and returns false. A
        // Double is cut toward zero by intValue, so 3.9 becomes 3 and -3.9 becomes -3. A Long
        // keeps only its low 32 bits, so 4294967297L becomes 1. An IntFieldData with a null Value
        // also ends in false.
        Integer newVal = null;

        // From itself.
        if (value instanceof IntFieldData)
            newVal = ((IntFieldData)value).Value;
            // From String field.
        else if (value instanceof StringFieldData)
            newVal = IntegerConverter.parseInteger(((StringFieldData)value).Value);
            // From Double.
        else if (value instanceof DoubleFieldData)
            newVal = ((DoubleFieldData)value).Value == null ? null : IntegerConverter.parseInteger(((DoubleFieldData)value).Value.toString());
            // From Float.
        else if (value instanceof FloatFieldData)
            newVal = IntegerConverter.parseInteger(String.valueOf(((FloatFieldData)value).Value));
            // From String.
        else if (value instanceof String)
            newVal = IntegerConverter.parseInteger((String)value);
            // From Double.
        else if (value instanceof Double)
            newVal = ((Double)value).intValue();
            // From Long.
        else if (value instanceof Long)
            newVal = ((Long)value).intValue();
            // From Integer.
        else if (value instanceof Integer)
            newVal = (Integer)value;
            // From the first action value.
        else if (value instanceof ActionFieldData) {
            // Only the first action value is used, through recursion. A null or empty list falls
            // through and returns false.
            ActionFieldData actionFieldData = (ActionFieldData)value;

            if (actionFieldData.Value != null && !actionFieldData.Value.isEmpty())
                return setForcedValue(actionFieldData.Value.get(0), baseField);
        }

        // Couldn't set value.
        if (newVal == null)
            return false;


        // If the filter applied, its result is stored, otherwise the original input is. Rejection
        // returns false without touching Value.
        if (baseField != null) {
            FilterResult resultAfterFilter = new FilterResult(newVal);

            if (baseField.acceptAction(resultAfterFilter))
                newVal = (Integer) (resultAfterFilter.applied ? resultAfterFilter.result : resultAfterFilter.input);
            else
                return false;
        }

        Value = newVal;
        return true;
    }

    @JsonProperty("value")
    public Integer Value;

    // Parcelable stuff below
    public IntFieldData(Parcel in) {
        super(in);
        // This must follow the write order of writeToParcel: the FieldData part first, then this
        // string. The empty string written for a null Value keeps Value null.
        String intStr = in.readString();
        if (!TextUtils.isEmpty(intStr))
            Value = IntegerConverter.parseInteger(intStr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null Value is written as an empty string, which the Parcel constructor reads back as
        // null.
        String intStr = IntegerConverter.integerToString(Value, "");
        dest.writeString(intStr);
    }

    public static final Parcelable.Creator<IntFieldData> CREATOR = new Parcelable.Creator<IntFieldData>() {
        @Override
        public IntFieldData createFromParcel(Parcel in) {
            return new IntFieldData(in);
        }

        @Override
        public IntFieldData[] newArray(int size) {
            return new IntFieldData[size];
        }
    };

    // A null argument counts as equal only when this Value is null. Objects that are not
    // IntFieldData never match.
    @Override public boolean equals(Object obj) {
        if (obj == null)
            return Value == null;

        if (obj instanceof IntFieldData) {
            Integer thisVal = Value;
            Integer objVal = ((IntFieldData)obj).Value;

            if (thisVal == null)
                return objVal == null;

            return thisVal.equals(objVal);
        }

        return false;
    }
}
