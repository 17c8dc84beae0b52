/*
 * Jackson target for the equipment reply: unknown JSON keys are ignored, and the bindingTypes,
 * binding, data and historicalData objects are kept as raw ObjectNode trees. schemaId, instanceId
 * and equipment are @JsonIgnore, so they are never read from JSON and stay null until code sets
 * them.
 */
package com.c2s.quickconnectapp.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

import response.BaseResponse;

import app.formdata.DocumentRef;
import app.formdata.EquipmentRecord;

/**
 * Equipment synchronization response from webapi.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SynchronizeEquipmentResponse extends BaseResponse {

    @JsonIgnore
    public String schemaId;

    @JsonIgnore
    public String instanceId;

    @JsonProperty("bindingTypes")
    public ObjectNode bindingTypes;

    @JsonProperty("binding")
    public ObjectNode binding;

    @JsonProperty("data")
    public ObjectNode data;
    
    @JsonProperty("documents")
    public List<DocumentRef> documents;

    @JsonProperty("historicalData")
    public ObjectNode historicalData;

    @JsonProperty("defaultLanguage")
    public String defaultLanguage;

    @JsonIgnore
    public EquipmentRecord equipment;

    @JsonProperty("propertyOrder")
    public List<String> propertyOrder;

    public SynchronizeEquipmentResponse() {
        //for json mapping
        super();
    }

}
