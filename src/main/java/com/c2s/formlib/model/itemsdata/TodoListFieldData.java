package com.c2s.formlib.model.itemsdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.c2s.formlib.data.TodoListData;
import com.c2s.formlib.data.TodoListEditedData;
import com.c2s.formlib.model.items.ItemType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.form.field.BaseField;
import app.form.field.FormUnit;

@JsonIgnoreProperties(ignoreUnknown = true, value ="stability" )
public class TodoListFieldData extends FieldData {

    @JsonProperty("value")
    public TodoListEditedData Value;

    public TodoListFieldData() {

    }

    /**
     * Reads base fields first and then Value, the order writeToParcel uses.
     */
    public TodoListFieldData(Parcel in) {
        super(in);
        Value = in.readParcelable(TodoListData.class.getClassLoader());
    }

    public TodoListFieldData(String id, String name, ItemType type, TodoListEditedData item) {
        super(id, name, type);
        Value = item;
    }

    public static final Parcelable.Creator<TodoListFieldData> CREATOR = new Parcelable.Creator<TodoListFieldData>() {
        @Override
        public TodoListFieldData createFromParcel(Parcel in) {
            return new TodoListFieldData(in);
        }

        @Override
        public TodoListFieldData[] newArray(int size) {
            return new TodoListFieldData[size];
        }
    };

    /**
     * forcedField is not consulted; false is returned only for unsupported input types, leaving
     * Value unchanged.
     */
    @Override
    public boolean setForcedValue(Object value, BaseField forcedField) {
        if (value == null) {
            Value = null;
        } else if (value instanceof TodoListFieldData) {
            // Assigns the other field's object itself, so both fields then share it.
            Value = ((TodoListFieldData)value).Value;
        } else {
            return false;
        }
        return true;
    }

    /**
     * Always empty, whatever the list holds.
     */
    @Override
    public String asDisplayString(FormUnit forcedField) {
        return "";
    }

    /**
     * equals(null) is true only when Value is null. A null Value never equals another to-do list
     * field.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return Value == null;
        }

        if (obj instanceof TodoListFieldData) {
            if (Value == null) {
                return false;
            }
            return Value.equals(((TodoListFieldData) obj).Value);
        }

        return false;
    }

    /**
     * Must keep the base-then-Value order that the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelable(Value, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
