/*
 * Base type for every kind of form field value, carrying the id, label and item type that all of
 * them share. Jackson picks the concrete subclass from the fieldType property through
 * FieldTypeResolver, and because the type id is visible, the same property also reaches
 * setFieldType. The default methods show nothing, accept no forced value, report not filled and
 * give no operator result, so subclasses override them to handle real data. Parceling writes the
 * id, label and item type key first; each subclass calls the base writer and constructor before
 * its own fields, which keeps both sides aligned.
 */
package com.c2s.formlib.model.itemsdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.c2s.formlib.data.AddressData;
import com.c2s.formlib.data.Coordinates;
import com.c2s.formlib.data.NotificationData;
import com.c2s.formlib.model.items.Choice;
import com.c2s.formlib.model.items.ChoiceList;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import app.form.field.BaseField;
import app.form.field.FormUnit;

@JsonIgnoreProperties(value = { "stability" }, ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.CUSTOM, include = JsonTypeInfo.As.PROPERTY, property="fieldType", visible=true)
@JsonTypeIdResolver(FieldTypeResolver.class)
public class FieldData
    implements Parcelable {

    // Properties

    @JsonProperty(value = "id", required = true)
    public String Id;

    @JsonProperty(value = "label")
    public String Label;

    // Not serialized directly; it is filled through setFieldType and read through getFieldType.
    @JsonIgnore
    public ItemType FieldType;

    // Constructors

    public FieldData() { }

    protected FieldData(String id, String label, ItemType fieldType) {
        Id = id;
        Label = label;
        FieldType = fieldType;
    }

    // Picks the subclass and item type from the value's runtime class alone, so a Double becomes a
    // Numeric DoubleFieldData and an Integer becomes a Counter IntFieldData. Null or an unlisted
    // type returns null.
    public static FieldData createFromValue(String id, String label, ItemType fieldType, Object value) {
        if (value instanceof String)
            return new StringFieldData(id, label, ItemType.Text, (String) value);
        if (value instanceof Double)
            return new DoubleFieldData(id, label, ItemType.Numeric, (Double) value);
        if (value instanceof Integer)
            return new IntFieldData(id, label, ItemType.Counter, (Integer) value);
        if (value instanceof Boolean)
            return new BoolFieldData(id, label, ItemType.CheckBox, (Boolean) value);
        if (value instanceof Float)
            return new FloatFieldData(id, label, ItemType.Slider, (Float) value);
        if (value instanceof Coordinates)
            return new CoordinatesFieldData(id, label, ItemType.Geolocation, (Coordinates) value);
        if (value instanceof AddressData)
            return new AddressFieldData(id, label, ItemType.Address, (AddressData) value);
        if (value instanceof NotificationData)
            return new NotificationFieldData(id, label, ItemType.Notification, (NotificationData) value);
        if (value instanceof Choice)
            return new ChoiceFieldData(id, label, ItemType.RadioList, (Choice) value);
        if (value instanceof ChoiceList)
            return new ChoiceListFieldData(id, label, ItemType.CheckBoxList, (ChoiceList) value);
        return null;
    }

    // Methods

    public String asDisplayString(FormUnit unit) {
        return "";
    }

    // Returns false, so a field type without its own conversion refuses every forced value.
    public boolean setForcedValue(Object value, BaseField field) {
        return false;
    }

    @JsonIgnore
    public boolean isFilled() {
        return false;
    }

    @JsonIgnore
    public OperatorResult getOperatorResult() {
        return null;
    }

    // Properties processing

    @JsonProperty(value = "fieldType")
    public void setFieldType(ItemType fieldType) {
        FieldType = fieldType;
    }

    @JsonIgnore
    public ItemType getFieldType() {
        return FieldType;
    }


    @Override
    public boolean equals(Object object) {
        // Compares by identity, as inherited from Object.
        return super.equals(object);
    }


    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Id);
        dest.writeString(Label);
        // Stores the item type as its integer key, which the parcel constructor maps back through
        // ItemType.fromKey.
        dest.writeInt(FieldType.getKey());
    }

    public FieldData(Parcel source) {
        Id = source.readString();
        Label = source.readString();
        int key = source.readInt();
        FieldType = ItemType.fromKey(key);
    }

    // Restores only the base fields; subclasses provide their own creators that also read their
    // extra data.
    public static final Parcelable.Creator<FieldData> CREATOR = new Parcelable.Creator<FieldData>() {

        @Override
        public FieldData createFromParcel(Parcel source) {
            return new FieldData(source);
        }

        @Override
        public FieldData[] newArray(int size) {
            return new FieldData[size];
        }

    };
}
