/*
 * Summarizes one past declaration. Its editedAt value is held as a Date but is exchanged with JSON
 * as a string through the annotated getter and setter.
 */
package com.c2s.quickconnectapp.api.olddeclaration;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import util.DateUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeclarationViewer {
    @JsonProperty(value="id")
    public String id;

    /**
     * The field itself is ignored, so Jackson goes through the string accessors below instead of
     * serializing the Date directly.
     */
    @JsonIgnore
    public Date editedAt;

    @JsonProperty(value="entityExtract")
    public String entityExtract;

    @JsonProperty(value="stringExtract")
    public String stringExtract;

    /**
     * Serializes editedAt by formatting the stored Date with DateUtils.formatDateTimeYy, not by
     * returning the text that the setter received.
     */
    @JsonProperty(value="editedAt")
	public String getEditedAt(){
        return DateUtils.formatDateTimeYy(editedAt);
    }

	@JsonProperty(value="editedAt")
	public void setEditedAt(String editedAts){
    	this.editedAt = DateUtils.parseIsoOrLocalDate(editedAts);
	}
}
