/*
 * Form field data holding an AttachmentItemDataList. It displays as the count followed by "PJ" and
 * evaluates to the count as a string when the list is non-empty. When forced, it accepts only null
 * or an AttachmentItemDataList. The list is written to and read from a Parcel after the superclass
 * state.
 */
package com.c2s.formlib.model.itemsdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.c2s.formlib.data.AttachmentItemDataList;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.form.field.BaseField;
import app.form.field.FormUnit;

@JsonIgnoreProperties(value = "stability", ignoreUnknown = true)
public class AttachmentItemListFieldData extends FieldData {

    public static final Parcelable.Creator<AttachmentItemListFieldData> CREATOR
            = new Parcelable.Creator<AttachmentItemListFieldData>() {
        public AttachmentItemListFieldData createFromParcel(Parcel in) {
            return new AttachmentItemListFieldData(in);
        }

        public AttachmentItemListFieldData[] newArray(int size) {
            return new AttachmentItemListFieldData[size];
        }
    };
    @JsonProperty(value = "value", required = false)
    public AttachmentItemDataList Value;

    public AttachmentItemListFieldData() {
        super();
    }

    public AttachmentItemListFieldData(String key, String label, ItemType type, AttachmentItemDataList value) {
        super(key, label, type);
        this.Value = value;
    }

    public AttachmentItemListFieldData(Parcel in) {
        super(in);
        // This class's own loader is used to load the list's class, and the read follows super(in)
        // to match the order in writeToParcel.
        final ClassLoader loader = AttachmentItemListFieldData.class.getClassLoader();
        this.Value = in.readParcelable(loader);
    }

    @Override
    public boolean equals(Object other) {
        // Only a missing list equals null; an empty list does not, unlike in ChoiceListFieldData.
        if (other == null) {
            return Value == null;
        }
        if (other instanceof AttachmentItemListFieldData) {
            final AttachmentItemListFieldData that = (AttachmentItemListFieldData) other;
            if (Value == null)
                return that.Value == null;
            return Value.equals(that.Value);
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.Value, flags);
    }

    @Override
    public String asDisplayString(FormUnit formUnit) {
        if (Value == null)
            return "";
        // For example, three attachments display as "3 PJ" and an empty list as "0 PJ".
        return String.format("%1$d PJ", Value.size());
    }

    @Override
    public boolean setForcedValue(Object pValue, BaseField field) {
        if (pValue == null) {
            Value = null;
            return true;
        }
        // Values of any other type leave Value unchanged and report failure.
        if (pValue instanceof AttachmentItemDataList) {
            Value = (AttachmentItemDataList) pValue;
            return true;
        }

        return false;
    }

    @Override
    public OperatorResult getOperatorResult() {
        String result = null;
        if (Value != null) {
            // An empty list produces no result, so zero attachments evaluate to null, the same as
            // having no list at all.
            if (!Value.isEmpty())
                result = String.valueOf(Value.size());
            if(result != null) {
                final OperatorResult ret = new OperatorResult();
                ret.EvalResult = result;
                // Tagged 7, the code used in this package with a String EvalResult, here the count
                // as digits.
                ret.EvalResultType = 7;
                return ret;
            }
        }
        return null;
    }
}
