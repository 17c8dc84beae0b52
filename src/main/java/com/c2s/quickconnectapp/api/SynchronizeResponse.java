/*
 * Carries the server's reply to a full synchronisation, parsed by Jackson on top of BaseResponse.
 * Structured sync results sit in infos, settings in a DistantSettingsDTO and documents as
 * DocumentRef items. Historical data, data, binding and binding types stay untyped ObjectNode
 * trees for later code to walk. Fields marked @JsonIgnore never come from the reply; code sets
 * them after parsing.
 */
package com.c2s.quickconnectapp.api;

import com.c2s.quickconnectapp.api.dto.DistantSettingsDTO;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

import response.BaseResponse;

import app.formdata.DocumentRef;
import app.formdata.EquipmentRecord;

/**
 * Keys the class does not declare are dropped instead of raising an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SynchronizeResponse extends BaseResponse {

    @JsonProperty("infos")
    public SynchronizeResponseInfo infos;
    @JsonProperty("appInformation")
    public ObjectNode appInformation;
    @JsonProperty("historicalData")
    public ObjectNode historicalData;
    @JsonProperty("data")
    public ObjectNode data;
    @JsonProperty("documents")
    public List<DocumentRef> documents;
    @JsonProperty("binding")
    public ObjectNode binding;
    @JsonProperty("bindingTypes")
    public ObjectNode bindingTypes;
    @JsonProperty("settings")
    public DistantSettingsDTO settings;
    @JsonIgnore
    public boolean hasLogoUOChanged;
    @JsonIgnore
    public boolean hasFeaturesChanged;
    @JsonIgnore
    public String schemaId;
    @JsonIgnore
    public String instanceId;
    @JsonIgnore
    public EquipmentRecord equipment;
}
