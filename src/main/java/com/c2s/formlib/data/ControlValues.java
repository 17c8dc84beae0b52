/*
 * A plain holder that pairs an int control type with that control's values, already serialized
 * into one string. It does no parsing or checking.
 */
package com.c2s.formlib.data;

public class ControlValues {

    private int controlType;
    private String serializedValues;

    public ControlValues() {
    }

    public int getControlType() {
        return controlType;
    }

    public String getSerializedValues() {
        return serializedValues;
    }

    public void setControlType(int controlType) {
        this.controlType = controlType;
    }

    public void setSerializedValues(String serializedValues) {
        this.serializedValues = serializedValues;
    }
}
