/*
 * Holds one step entry of a history, with its state code, comment, step identity and author,
 * mapped to and from JSON by Jackson.
 */
package com.c2s.formlib.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import json.DateTimeUtils;

import java.util.Date;

import util.DateUtils;

public class HistoricalStepData {

    public static final int NONE = 0;
    public static final int TO_REVIEW = 1;
    public static final int NEXT = 2;
    public static final int TO_CANCELED = 3;
    public static final int CLOSED = 4;

    /**
     * Kept out of JSON directly; the editedAt getter and setter carry it as a string.
     */
    @JsonIgnore
    public Date editedAtDate;
    @JsonProperty("stepState")
    public int stepState;

    @JsonProperty("comment")
    public String comment;

    @JsonProperty("stepLabel")
    public String stepLabel;

    @JsonProperty("stepId")
    public String stepId;

    @JsonProperty("author")
    public String author;

    @JsonProperty("editedAt")
    public String editedAt() {
        return DateTimeUtils.format(this.editedAtDate);
    }

    @JsonProperty("editedAt")
    public void setEditedAt(String stringValue) {
        this.editedAtDate = DateTimeUtils.parse(stringValue);
        if (this.editedAtDate == null)
            this.editedAtDate = DateUtils.parseLocaleDate(stringValue);
    }
}
