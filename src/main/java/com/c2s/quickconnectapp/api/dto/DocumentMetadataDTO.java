/*
 * Represents one named metadata entry whose value goes in one of three typed slots: string,
 * integer or date.
 */
package com.c2s.quickconnectapp.api.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DocumentMetadataDTO {
    @JsonProperty("Name")
    public String Name;
    @JsonProperty("StringValue")
    public String StringValue;
    @JsonProperty("IntegerValue")
    public Long IntegerValue;
    @JsonProperty("DateTimeValue")
    public Date DateTimeValue;

    /**
     * Sets only the name; all three value slots start null for the caller to fill.
     */
    public DocumentMetadataDTO(String pName) {
        Name = pName;
        StringValue = null;
        IntegerValue = null;
        DateTimeValue = null;
    }
}
