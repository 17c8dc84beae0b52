/*
 * Converts one EditedForm into the JSON entry sent in SynchronizeRequest.editedData. The copy
 * constructor takes each field across, and Jackson writes the public fields under their keys.
 * editedAt goes out through getEditedAt as a DateTimeTZConverter string rather than as a Date.
 */
package com.c2s.quickconnectapp.api.dto;

import com.c2s.quickconnectapp.database.converter.DateTimeTZConverter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import app.formdata.EditedForm;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VelsaTroEditedDataDto {
    @JsonProperty("id")
    public String id;
    @JsonProperty("formId")
    public String formId;
    @JsonProperty("name")
    public String name;
    @JsonProperty("serializedBody")
    public String serializedBody;
    @JsonProperty("templateBodies")
    public String templateBodies;
    /**
     * The key is "UserUPN" with a capital U, unlike "userUPN" in the request classes, and the JSON
     * carries it in exactly this case.
     */
    @JsonProperty("UserUPN")
    public String userUPN;
    @JsonProperty("attachmentCorrelationId")
    public String attachmentCorrelationId;
    @JsonIgnore
    public Date editedAt;

    @JsonProperty("editedData")
    public String editedData;

    @JsonProperty("internalData")
    public String internalData;

    @JsonProperty("stringExtract")
    public String stringExtract;

    @JsonProperty("entitySchemaId")
    public String entitySchemaId;
    @JsonProperty("entityInstanceId")
    public String entityInstanceId;

    @JsonProperty("formType")
    public int formType;
    @JsonProperty("itemData")
    public String itemData;
    @JsonProperty("itemDataStatus")
    public int itemDataStatus;
    @JsonProperty("activityId")
    public String activityId;
    @JsonProperty("parentActivityId")
    public String parentActivityId;

    @JsonProperty("formParentId")
    public String formParentId;

    @JsonProperty("masterId")
    public String masterId;

    /**
     * Lets Jackson build instances when reading; it leaves every field null or 0.
     */
    public VelsaTroEditedDataDto() {

    }

    /**
     * Most fields keep their names, but some are renamed on the way. editedFormId becomes id,
     * formName becomes name, userUpn becomes userUPN, instanceId becomes entityInstanceId, and
     * parentFormId becomes formParentId.
     */
    public VelsaTroEditedDataDto(EditedForm editedForm) {
        this.id = editedForm.editedFormId;
        this.formId = editedForm.formId;
        this.name = editedForm.formName;
        this.serializedBody = editedForm.serializedBody;
        this.templateBodies = editedForm.templateBodies;
        this.userUPN = editedForm.userUpn;
        this.attachmentCorrelationId = editedForm.attachmentCorrelationId;
        this.editedAt = editedForm.editedAt;
        this.editedData = editedForm.editedData;
        this.internalData = editedForm.internalData;
        this.stringExtract = editedForm.stringExtract;
        this.entitySchemaId = editedForm.entitySchemaId;
        this.entityInstanceId = editedForm.instanceId;
        this.formType = editedForm.formType;
        this.itemData = editedForm.itemData;
        this.itemDataStatus = editedForm.itemDataStatus;
        this.activityId = editedForm.activityId;
        this.parentActivityId = editedForm.parentActivityId;
        this.formParentId = editedForm.parentFormId;
        this.masterId = editedForm.masterId;
    }

    @JsonProperty
    public String getEditedAt() {
        return DateTimeTZConverter.dateToTimestamp(this.editedAt);
    }
}
