/*
 * Holds a nullable Float answer for a form field and converts other field data or plain values
 * into it. setForcedValue is the way values are copied in: it turns the source into a Float,
 * passes it through the field's filter when a BaseField is given, and stores it only when both
 * steps succeed. The value is read and written by Jackson under "value", travels through Parcel as
 * a formatted string, and feeds formula evaluation through getOperatorResult.
 */
package com.c2s.formlib.model.itemsdata;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import util.FloatConverter;
import util.NumberConverter;

import app.form.field.BaseField;
import app.form.field.FilterResult;
import app.form.field.FormUnit;

/**
 * Unknown JSON properties and a "stability" property are skipped when reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true, value={"stability"})
public class FloatFieldData extends FieldData {

    public FloatFieldData() {}

    public FloatFieldData(String formGid, String fieldId, ItemType type, Float value) {
        super(formGid, fieldId, type);
        Value = value;
    }

    @Override
    public boolean isFilled() {
        return Value != null;
    }

    @Override
    public String asDisplayString(FormUnit unit) {
        return FloatConverter.formatFloat(Value, "");
    }

    @Override
    public OperatorResult getOperatorResult() {
        OperatorResult opResult = new OperatorResult();
        // Unlike IntFieldData, a result is returned even when the field is empty, with EvalResult
        // set to null. The float goes through its decimal string, so 0.1f reaches the parser as
        // "0.1" and is not widened to 0.10000000149011612.
        opResult.EvalResult = Value != null ? NumberConverter.parseDouble(String.valueOf(Value)) : null;
        opResult.EvalResultType = 2;
        return opResult;
    }

    @Override
    public boolean setForcedValue(Object value, BaseField baseField) {
        // Null value - set empty & return true
        if (value == null) {
            Value = null;
            return true;
        }

        Float newVal = null;

        // Any exception in a conversion is swallowed, which leaves newVal null so the method
        // returns false. For example, an IntFieldData whose Value is null throws on toString, and
        // the call ends with Value unchanged.
        try {
            // From itself.
            if (value instanceof FloatFieldData)
                newVal = ((FloatFieldData)value).Value;
                // From String field.
            else if (value instanceof StringFieldData)
                newVal = FloatConverter.parseFloat(((StringFieldData)value).Value, null);
                // From Integer.
            else if (value instanceof IntFieldData)
                newVal = FloatConverter.parseFloat(((IntFieldData)value).Value.toString(), null);
                // From Double.
            else if (value instanceof DoubleFieldData)
                newVal = FloatConverter.parseFloat(String.valueOf(((DoubleFieldData)value).Value), null);
                // From String.
            else if (value instanceof String)
                newVal = FloatConverter.parseFloat((String)value, null);
                // From Float, Double or Integer.
            else if (value instanceof Float || value instanceof Double || value instanceof Integer)
                newVal = FloatConverter.parseFloat(String.valueOf(value), null);
                // From the first action value.
            else if (value instanceof ActionFieldData) {
                // Only the first action value is used, through recursion, so the result is
                // whatever that element converts to. A null or empty list falls through and
                // returns false.
                ActionFieldData actionFieldData = (ActionFieldData)value;

                if (actionFieldData.Value != null && !actionFieldData.Value.isEmpty())
                    return setForcedValue(actionFieldData.Value.get(0), baseField);
            }
        } catch (Exception ex) {}

        // Couldn't set value.
        if (newVal == null)
            return false;


        // The filter may replace the value: if it applied, its result is stored, otherwise the
        // original input is. A rejected value returns false and leaves Value as it was.
        if (baseField != null) {
            FilterResult resultAfterFilter = new FilterResult(newVal);

            if (baseField.acceptAction(resultAfterFilter))
                newVal = (Float) (resultAfterFilter.applied ? resultAfterFilter.result : resultAfterFilter.input);
            else
                return false;
        }

        Value = newVal;
        return true;
    }

    @JsonProperty("value")
    public Float Value;

    // Parcelable stuff below
    public FloatFieldData(Parcel in) {
        super(in);
        // This must read in the same order writeToParcel writes: the FieldData part first, then
        // this string. An empty string, which is what a null Value is written as, leaves Value
        // null.
        String floatStr = in.readString();
        if (!TextUtils.isEmpty(floatStr))
            Value = FloatConverter.parseFloat(floatStr, null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        String floatStr = FloatConverter.formatFloat(Value, "");
        dest.writeString(floatStr);
    }

    public static final Parcelable.Creator<FloatFieldData> CREATOR = new Parcelable.Creator<FloatFieldData>() {
        @Override
        public FloatFieldData createFromParcel(Parcel in) {
            return new FloatFieldData(in);
        }

        @Override
        public FloatFieldData[] newArray(int size) {
            return new FloatFieldData[size];
        }
    };

    // A null argument counts as equal only when this Value is null. An object of any other class
    // is never equal.
    @Override public boolean equals(Object obj) {
        if (obj == null)
            return Value == null;

        if (obj instanceof FloatFieldData)
            return Objects.equals(Value, ((FloatFieldData)obj).Value);

        return false;
    }
}
