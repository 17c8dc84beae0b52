package com.c2s.formlib.model.itemsdata;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.c2s.formlib.data.AddressData;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

import app.form.field.BaseField;
import app.form.field.FormUnit;

@JsonIgnoreProperties(value = "stability", ignoreUnknown = true)
public class AddressFieldData extends FieldData {

    public static final Parcelable.Creator<AddressFieldData> CREATOR = new Parcelable.Creator<AddressFieldData>() {
        @Override
        public AddressFieldData createFromParcel(Parcel in) {
            return new AddressFieldData(in);
        }

        @Override
        public AddressFieldData[] newArray(int size) {
            return new AddressFieldData[size];
        }
    };

    @JsonProperty("value")
    public AddressData Value;

    public AddressFieldData() {
        super();
    }

    public AddressFieldData(Parcel in) {
        super(in);
        Value = in.readParcelable(AddressData.class.getClassLoader());
    }

    public AddressFieldData(String key, String label, ItemType type, AddressData value) {
        super(key, label, type);
        this.Value = value;
    }

    @Override
    public boolean isFilled() {
        // An address object that reports itself empty counts as not filled, so a null check alone
        // would not be enough.
        return Value != null && !Value.isEmpty();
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
        return Value.toLabel("\u00a4");
    }

    @Override
    public boolean setForcedValue(Object pValue, BaseField field) {
        if (pValue == null) {
            Value = null;
            return true;
        }
        if (pValue instanceof AddressData) {
            Value = (AddressData) pValue;
            return true;
        }
        if (pValue instanceof AddressFieldData) {
            Value = ((AddressFieldData) pValue).Value;
            return true;
        }
        // The string is parsed into a new AddressData, and success is reported without checking
        // the parsed result.
        if (pValue instanceof String) {
            final AddressData ad = AddressData.parse((String) pValue);
            Value = ad;
            return true;
        }
        // Only the first element of the action's list is applied and the recursive call's result
        // is discarded; an empty or null list still returns true and leaves Value unchanged.
        if (pValue instanceof ActionFieldData){
            final ActionFieldData actionField = (ActionFieldData)pValue;
            if(actionField.Value != null && !actionField.Value.isEmpty()){
                setForcedValue(actionField.Value.get(0),field);
            }
            return true;
        }
        // The map is cast to one with String keys and String values before parsing, as
        // AddressData.parse requires.
        if (pValue instanceof HashMap) {
            final AddressData ad = AddressData.parse((HashMap<String, String>) pValue);
            Value = ad;
            return true;
        }


        return false;
    }

    @Override
    public OperatorResult getOperatorResult() {
        String result = null;
        final StringBuilder builder = new StringBuilder();
        if (Value != null) {

            // Parts are appended in a fixed order, each followed by the separator: street number
            // "12", street "Main St" and city "Paris" give "12¤Main St¤Paris¤".
            addInfo(builder, Value.streetNumber);
            addInfo(builder,Value.street);
            addInfo(builder,Value.complement);
            addInfo(builder,Value.zipCode);
            addInfo(builder,Value.city);
            addInfo(builder,Value.country);
            // Any non-empty part adds at least two characters (the part plus its separator), so a
            // length above 1 means at least one part was added. The cut then removes only the
            // final separator.
            if (builder.toString().length() > 1) {
                // drop the trailing separator
                result = builder.toString().substring(0, builder.length() - 1);
            }

            if(result != null) {
                final OperatorResult ret = new OperatorResult();
                ret.EvalResult = result;
                // Tagged 7, the same code AttachmentItemListFieldData and ChoiceFieldData set with
                // a String EvalResult.
                ret.EvalResultType = 7;
                return ret;
            }
        }
        return null;
    }


    /**
     * Null or empty values are skipped entirely, so missing parts never produce doubled
     * separators.
     */
    private void addInfo(StringBuilder _builder, String _value){
        if (!TextUtils.isEmpty(_value)) {
            _builder.append(_value);
            _builder.append("\u00a4");
        }
    }

    @Override
    public boolean equals(Object other) {
        // A missing address, or one whose six parts are all empty, counts as equal to null, so a
        // blank address matches an absent value.
        if (other == null) {
            if (Value == null)
                return true;
            else
                return TextUtils.isEmpty(Value.streetNumber) && TextUtils.isEmpty(Value.street) && TextUtils.isEmpty(Value.complement)
                        && TextUtils.isEmpty(Value.city) && TextUtils.isEmpty(Value.zipCode) && TextUtils.isEmpty(Value.country);
        }
        if (other instanceof AddressFieldData) {
            final AddressFieldData that = (AddressFieldData) other;
            // Two absent addresses are equal; otherwise AddressData's own equals decides.
            if (Value == null)
                return that.Value == null;
            return Value.equals(that.Value);
        }
        return false;
    }
}
