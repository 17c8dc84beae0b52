/*
 * Holds a nested list of field data as a container field's value, and reports that list mostly
 * through its size. Both the display string and the operator result use the element count. A value
 * can be forced only as a whole list or cleared with null, and the list is parceled after the base
 * fields.
 */
package com.c2s.formlib.model.itemsdata;

import android.os.Parcel;

import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import util.IntegerConverter;

import app.form.field.BaseField;
import app.form.field.FormUnit;

@JsonIgnoreProperties(value = { "stability" }, ignoreUnknown = true)
public class ContainerFieldData
        extends FieldData {

    // Properties

    @JsonProperty(value = "value")
    public FieldDataList Value;

    // Constructors

    public ContainerFieldData() { }

    public ContainerFieldData(String id, String label, ItemType fieldType, FieldDataList value) {
        super(id, label, fieldType);
        Value = value;
    }



    @Override
    public String asDisplayString(FormUnit unit) {
        // Shows the element count, so three entries display as "3"; a null list shows an empty
        // string.
        return Value == null ? "" : IntegerConverter.intToString(Value.size(), "");
    }

    @Override
    public boolean setForcedValue(Object value, BaseField field) {
        // Null clears the value and counts as success; any object that is not a list is refused
        // and the current value is kept.
        if (value == null)
            Value = null;
        else
            if (!(value instanceof FieldDataList))
                return false;
            else
                Value = (FieldDataList) value;
        return true;
    }

    @Override
    public OperatorResult getOperatorResult() {
        OperatorResult result = null;

        // A null or empty list yields no operator result at all, so a count of zero is never
        // reported; otherwise the count becomes text tagged with type code 7.
        String data = Value != null && !Value.isEmpty() ? String.valueOf(Value.size()) : null;
        if (data != null) {
            result = new OperatorResult();
            result.EvalResult = data;
            result.EvalResultType = 7;
        }
        return result;
    }



    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(Value, flags);
    }



    public ContainerFieldData(Parcel source) {
        super(source);
        Value =  source.readParcelable(FieldDataList.class.getClassLoader());
    }

    public static final Creator<ContainerFieldData> CREATOR = new Creator<ContainerFieldData>() {

        @Override
        public ContainerFieldData createFromParcel(Parcel source) {
            return new ContainerFieldData(source);
        }

        @Override
        public ContainerFieldData[] newArray(int size) {
            return new ContainerFieldData[size];
        }

    };

}
