/*
 * Request body with a QR code and two filter strings, each serialized under its JSON name.
 */
package com.c2s.formlib.data;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SearchEquipmentDataRequest {
    @JsonProperty("qrCode")
    public String qrCode;

    @JsonProperty("mustHaveQCTag")
    public String mustHaveQCTag;

    @JsonProperty("mustBeOfSchema")
    public String mustBeOfSchema;
}
