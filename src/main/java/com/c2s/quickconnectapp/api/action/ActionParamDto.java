/*
 * Carries the parameters of an action call inside SendActionRequest: field values as a
 * FieldDataList, selected values as strings, and optional instance and schema identifiers.
 */
package com.c2s.quickconnectapp.api.action;

import com.c2s.formlib.model.itemsdata.FieldDataList;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ActionParamDto {
    @JsonProperty("values")
    public FieldDataList Values;

    @JsonProperty("selectedValues")
    public List<String> selectedValues;

    @JsonProperty(required = false, value = "instanceId")
    public String InstanceId;

    @JsonProperty(required = false, value = "schemaId")
    public String SchemaId;
}
