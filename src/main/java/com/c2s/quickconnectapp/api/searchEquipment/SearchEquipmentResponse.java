/*
 * Equipment lookup response. Its data, binding and bindingTypes sections are kept as untyped
 * Jackson ObjectNode trees, so callers read them key by key instead of through fixed fields.
 */
package com.c2s.quickconnectapp.api.searchEquipment;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.node.ObjectNode;

import response.BaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchEquipmentResponse extends BaseResponse {
    @JsonProperty(value="data")
    public ObjectNode data;

    @JsonProperty(value="binding")
    public ObjectNode binding;

    @JsonProperty(value="bindingTypes")
    public ObjectNode bindingTypes;
}
