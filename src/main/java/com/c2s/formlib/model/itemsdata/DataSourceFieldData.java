/*
 * Records a reference picked from a data source: a code and title, the ids of the schema and
 * instance it came from, and a nested list of field data. Forcing a value clears all five parts,
 * copies all five from another instance, or replaces only the nested list. It gives no operator
 * result. It parcels its four strings and then the list after the base fields, in a fixed order
 * that the parcel constructor reads back.
 */
package com.c2s.formlib.model.itemsdata;

import android.os.Parcel;
import android.text.TextUtils;

import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import util.IntegerConverter;

import app.form.field.BaseField;
import app.form.field.FormUnit;

@JsonIgnoreProperties(value = { "stability" }, ignoreUnknown = true)
public class DataSourceFieldData
        extends FieldData {

    // Properties

    @JsonProperty(value = "code")
    public String Code;

    @JsonProperty(value = "title")
    public String Title;

    @JsonProperty(value = "schemaId")
    public String SchemaId;

    @JsonProperty(value = "instanceId")
    public String InstanceId;

    @JsonProperty(value = "value")
    public FieldDataList Value;

    // Constructors

    public DataSourceFieldData() { }

    public DataSourceFieldData(String id, String label, ItemType fieldType, String code, String title, String schemaId, String instanceId, FieldDataList value) {
        super(id, label, fieldType);
        Code = code;
        Title = title;
        SchemaId = schemaId;
        InstanceId = instanceId;
        Value = value;
    }



    @Override
    public OperatorResult getOperatorResult() {
        return null;
    }

    @Override
    public String asDisplayString(FormUnit unit) {
        // Joins code, title and list size with spaces and skips empty parts, so code "A1", title
        // "Paris" and two entries give "A1 Paris 2"; a missing code leaves a leading space before
        // the title.
        String result = "";
        if (!TextUtils.isEmpty(Code))
            result += Code;
        if (!TextUtils.isEmpty(Title))
            result += " " + Title;
        return Value == null ? result : result + " " + IntegerConverter.intToString(Value.size(), "");
    }

    @Override
    public boolean setForcedValue(Object value, BaseField field) {
        if (value == null) {
            Code = null;
            Title = null;
            SchemaId = null;
            InstanceId = null;
            Value = null;
        } else
            if (value instanceof DataSourceFieldData) {
                DataSourceFieldData data = (DataSourceFieldData) value;
                Code = data.Code;
                Title = data.Title;
                SchemaId = data.SchemaId;
                InstanceId = data.InstanceId;
                Value = data.Value;
            } else
                if (!(value instanceof FieldDataList))
                    return false;
                else
                    Value = (FieldDataList) value;
        return true;
    }



    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The four strings must be written in the same order that the parcel constructor reads
        // them, or the fields would be swapped on restore.
        dest.writeString(Code);
        dest.writeString(Title);
        dest.writeString(SchemaId);
        dest.writeString(InstanceId);
        dest.writeParcelable(Value, flags);
    }



    public DataSourceFieldData(Parcel source) {
        super(source);
        Code =  source.readString();
        Title =  source.readString();
        SchemaId =  source.readString();
        InstanceId =  source.readString();
        Value =  source.readParcelable(FieldDataList.class.getClassLoader());
    }

    public static final Creator<DataSourceFieldData> CREATOR = new Creator<DataSourceFieldData>() {

        @Override
        public DataSourceFieldData createFromParcel(Parcel source) {
            return new DataSourceFieldData(source);
        }

        @Override
        public DataSourceFieldData[] newArray(int size) {
            return new DataSourceFieldData[size];
        }

    };

}
