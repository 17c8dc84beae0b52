/*
 * Turns a FormAcceptance into the consent record sent in SynchronizeRequest.consentsRGPD, copying
 * its fields in the constructor.
 */
package com.c2s.quickconnectapp.api.dto;

import com.c2s.quickconnectapp.database.converter.DateTimeTZConverter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import app.formdata.FormAcceptance;

public class QCConsentRGPDDto {
    @JsonProperty("id")
    public String id;
    @JsonProperty("formId")
    public String formId;
    @JsonProperty("formName")
    public String formName;
    @JsonProperty("fieldFullId")
    public String fieldFullId;
    /**
     * This field is written through getAcceptedAt instead, as a DateTimeTZConverter string under
     * the key "acceptedAt".
     */
    @JsonIgnore
    public Date acceptedAt;
    /**
     * Copied from the consent but left out of the JSON.
     */
    @JsonIgnore
    public boolean accepted;
    @JsonProperty("userUPN")
    public String userUPN;

    public QCConsentRGPDDto() {

    }

    public QCConsentRGPDDto(FormAcceptance consent) {
        // The form entry id of the consent becomes id here.
        this.id = consent.formEntryId;
        this.formId = consent.formId;
        this.formName = consent.formName;
        this.fieldFullId = consent.fieldFullId;
        this.acceptedAt = consent.acceptedAt;
        this.accepted = consent.accepted;
        this.userUPN = consent.userUpn;
    }

    @JsonProperty
    public String getAcceptedAt() {
        return DateTimeTZConverter.dateToTimestamp(this.acceptedAt);
    }
}
