/*
 * Maps one historical edited-form entry from the sync reply. editedAt is stored as a Date but
 * travels as a string. The annotated getter formats it with DateTimeTZConverter when writing, and
 * the setter parses the incoming string with fromTimestamp when reading.
 */
package com.c2s.quickconnectapp.api.dto;

import com.c2s.quickconnectapp.database.converter.DateTimeTZConverter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VelsaTroHistoricalEditedDataDto {
    @JsonProperty("id")
    public String id;

    @JsonProperty("alertLevelLabel")
    public String alertLevelLabel;

    @JsonProperty("alertLevelValue")
    public String alertLevelValue;

    @JsonProperty("eTag")
    public String eTag;

    /**
     * Hidden from Jackson so that only the string accessors below handle the editedAt key.
     */
    @JsonIgnore
    public Date editedAt;

    @JsonProperty("editedAt")
    public String getEditedAt() {
        return DateTimeTZConverter.dateToTimestamp(editedAt);
    }
    @JsonProperty("editedAt")
    public void setEditedAt(String editedAt) {
        this.editedAt = DateTimeTZConverter.fromTimestamp(editedAt);
    }

    @JsonProperty("editedData")
    public String editedData;

    @JsonProperty("entityInstanceId")
    public String entityInstanceId;

    @JsonProperty("entitySchemaId")
    public String entitySchemaId;

    @JsonProperty("formId")
    public String formId;

    @JsonProperty("serializedBody")
    public String serializedBody;

    @JsonProperty("stringExtract")
    public String stringExtract;

    /**
     * The key is "userUpn", which differs in case from "UserUPN" in VelsaTroEditedDataDto.
     */
    @JsonProperty("userUpn")
    public String userUPN;

    /**
     * Stays 0 when the key is absent from the JSON.
     */
    @JsonProperty("workflowStatus")
    public int workflowStatus;
}
