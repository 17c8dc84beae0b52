/*
 * Stores a geographic position for a field and converts incoming values into it. A forced value
 * may come from another instance, from text parsed by Coordinates, or from a map with latitude,
 * longitude and an optional precision. When a field is passed, the converted position goes through
 * that field's filter before it is stored. The position is exposed as a label for display and as a
 * latitude/longitude text pair for operators, and is parceled after the base fields.
 */
package com.c2s.formlib.model.itemsdata;

import android.os.Parcel;

import com.c2s.formlib.data.Coordinates;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

import util.NumberConverter;
import util.IntegerConverter;

import app.form.field.BaseField;
import app.form.field.FilterResult;
import app.form.field.FormUnit;

@JsonIgnoreProperties(value = { "stability" }, ignoreUnknown = true)
public class CoordinatesFieldData
        extends FieldData {

    // Properties

    @JsonProperty(value = "value")
    public Coordinates Value;

    // Constructors

    public CoordinatesFieldData() { }

    public CoordinatesFieldData(String id, String label, ItemType fieldType, Coordinates value) {
        super(id, label, fieldType);
        Value = value;
    }



    @Override
    public String asDisplayString(FormUnit unit) {
        return Value == null ? "" : Value.toLabel();
    }

    @Override
    public boolean setForcedValue(Object value, BaseField field) {
        Coordinates data = null;
        if (value == null) {
            Value = null;
            return true;
        }
        // Any other input type leaves data null, which makes the call return false.
        if (value instanceof CoordinatesFieldData)
            data = ((CoordinatesFieldData) value).Value;
        else
            if (value instanceof String)
                data = Coordinates.parse((String) value);
            else
                if (value instanceof HashMap)
                {
                    // A missing or unconvertible latitude or longitude falls back to 0, so a map
                    // holding only latitude 48.5 becomes latitude 48.5 and longitude 0. Precision
                    // is set only when its key is present, with 0 passed as the converter's
                    // fallback.
                    HashMap coordMap = (HashMap) value;
                    Object innerValue = coordMap.get("longitude");
                    Double longitude = NumberConverter.toDouble(innerValue);
                    innerValue = coordMap.get("latitude");
                    Double latitude = NumberConverter.toDouble(innerValue);
                    data = new Coordinates(
                            latitude == null ? 0 : latitude,
                            longitude == null ? 0 : longitude);
                    innerValue = coordMap.get("precision");
                    if (innerValue != null)
                        data.Precision = IntegerConverter.toInteger(innerValue, 0);
                }
        if (data == null)
            return false;
        if (field == null) {
            Value = data;
            return true;
        }
        // The filter may reject the position, which leaves Value unchanged, or it may replace it.
        // The applied flag tells whether the filtered result or the original input is kept.
        FilterResult result = new FilterResult(data);
        if (!field.acceptAction(result))
            return false;
        Value = result.applied ? (Coordinates) result.result : (Coordinates) result.input;
        return true;
    }

    @Override
    public boolean isFilled() {
        // A position counts as filled only when it is present and Coordinates itself does not
        // report it as empty.
        return Value != null && !Value.isEmpty();
    }

    @Override
    public OperatorResult getOperatorResult() {
        if (Value != null) {
            // Latitude and longitude are joined by the ¤ character, as in 48.5¤2.3, and the text
            // is tagged with type code 7.
            String data = Value.Latitude + "¤" + Value.Longitude;

            OperatorResult result = new OperatorResult();
            result.EvalResult = data;
            result.EvalResultType = 7;
            return result;
        }
        return null;
    }

    @Override
    public boolean equals(Object object) {
        // A null argument compares equal only when this value is also null; an instance holding a
        // null value never equals another instance, even one that also holds null.
        if (object == null)
            return Value == null;
        if (!(object instanceof CoordinatesFieldData))
            return false;
        if (Value == null)
            return false;
        return Value.equals(((CoordinatesFieldData)object).Value);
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



    public CoordinatesFieldData(Parcel source) {
        super(source);
        Value =  source.readParcelable(Coordinates.class.getClassLoader());
    }

    public static final Creator<CoordinatesFieldData> CREATOR = new Creator<CoordinatesFieldData>() {

        @Override
        public CoordinatesFieldData createFromParcel(Parcel source) {
            return new CoordinatesFieldData(source);
        }

        @Override
        public CoordinatesFieldData[] newArray(int size) {
            return new CoordinatesFieldData[size];
        }

    };

}
