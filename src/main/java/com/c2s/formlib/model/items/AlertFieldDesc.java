package com.c2s.formlib.model.items;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonTypeName("Alert")
@SuppressLint("ParcelCreator")
public class AlertFieldDesc extends RadioListDesc {

    public AlertFieldDesc() {
    }

    public ItemType getFieldType(){
        return ItemType.Alert;
    }
}
