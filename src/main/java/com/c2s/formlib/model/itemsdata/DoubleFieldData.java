/*
 * Holds a numeric field value as a Double and accepts forced values from many sources: other field
 * data types, boxed numbers, text, or the first entry of an action field. Any converted number may
 * then pass through the target field's filter before it is stored. The number is parceled as
 * formatted text, so a null value travels as an empty string.
 */
package com.c2s.formlib.model.itemsdata;

import android.os.Parcel;
import android.text.TextUtils;

import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import util.NumberConverter;

import app.form.field.BaseField;
import app.form.field.FilterResult;
import app.form.field.FormUnit;

@JsonIgnoreProperties(value = { "stability" }, ignoreUnknown = true)
public class DoubleFieldData
        extends FieldData {

    // Properties

    @JsonProperty(value = "value")
    public Double Value;

    // Constructors

    public DoubleFieldData() { }

    public DoubleFieldData(String id, String label, ItemType fieldType, Double value) {
        super(id, label, fieldType);
        Value = value;
    }



    @Override
    public String asDisplayString(FormUnit unit) {
        // Passes an empty string as the fallback used when the value is null.
        return NumberConverter.formatDefaultOrDefault(Value, "");
    }

    @Override
    public boolean setForcedValue(Object value, BaseField field) {
        if (value == null) {
            Value = null;
            return true;
        }
        Double data = null;
        try {
            // Each branch turns its input into a Double, mostly by going through text and
            // NumberConverter.parseDouble, so an Integer 5 becomes "5" and then 5.0. Any exception
            // thrown along the way is swallowed and leaves data null, and the call then reports
            // false.
            if (value instanceof DoubleFieldData)
                data = ((DoubleFieldData) value).Value;
            else
                if (value instanceof StringFieldData)
                    data = NumberConverter.parseDouble(((StringFieldData) value).Value);
                else
                    if (value instanceof IntFieldData)
                        data = NumberConverter.parseDouble(((IntFieldData) value).Value.toString());
                    else
                        if (value instanceof FloatFieldData)
                            data = NumberConverter.parseDouble(String.valueOf(((FloatFieldData)value).Value));
                        else
                            if (value instanceof Double)
                                data = (Double) value;
                            else
                                if (value instanceof Integer || value instanceof Long)
                                    data = NumberConverter.parseDouble(String.valueOf(value));
                                else
                                    if (value instanceof String)
                                        data = NumberConverter.parseDouble((String) value);
                                    else
                                        if (value instanceof ActionFieldData) {
                                            // An action field passes its first entry to a
                                            // recursive call, and that call's result is returned
                                            // directly. A null or empty action list falls through
                                            // with data null and returns false.
                                            ActionFieldData actionFieldData = (ActionFieldData) value;
                                            if (actionFieldData.Value != null && !actionFieldData.Value.isEmpty())
                                                return setForcedValue(actionFieldData.Value.get(0), field);
                                        }
        }
        catch (Exception ex) {
            // nada
        }
        if (data == null)
            return false;
        if (field == null) {
            Value = data;
            return true;
        }
        // With a field present, its filter can reject the number, which leaves Value untouched, or
        // replace it, in which case the filtered result is stored instead of the input.
        FilterResult result = new FilterResult(data);
        if (field.acceptAction(result))
        {
            Value = result.applied ? (Double) result.result : (Double) result.input;
            return true;
        }
        return false;
    }

    @Override
    public boolean isFilled() {
        return Value != null;
    }

    @Override
    public OperatorResult getOperatorResult() {
        if (Value != null) {
            OperatorResult result = new OperatorResult();
            // The Double itself is the operator result, tagged with type code 2, unlike the text
            // results returned by the container and coordinate kinds.
            result.EvalResult = Value;
            result.EvalResultType = 2;
            return result;
        }
        return null;
    }

    @Override
    public boolean equals(Object object) {
        // Null compares equal only when this value is also null; an instance with a null value
        // never equals another instance.
        if (object == null)
            return Value == null;
        if (!(object instanceof DoubleFieldData))
            return false;
        if (Value == null)
            return false;
        return Value.equals(((DoubleFieldData)object).Value);
    }


    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null value is written as an empty string, which the parcel constructor turns back into
        // a null value.
        String value = NumberConverter.formatDefaultOrDefault(Value, "");
        dest.writeString(value);
    }



    public DoubleFieldData(Parcel source) {
        super(source);
        String value = source.readString();
        if (!TextUtils.isEmpty(value))
            Value = NumberConverter.parseDouble(value);
    }

    public static final Creator<DoubleFieldData> CREATOR = new Creator<DoubleFieldData>() {

        @Override
        public DoubleFieldData createFromParcel(Parcel source) {
            return new DoubleFieldData(source);
        }

        @Override
        public DoubleFieldData[] newArray(int size) {
            return new DoubleFieldData[size];
        }

    };

}
