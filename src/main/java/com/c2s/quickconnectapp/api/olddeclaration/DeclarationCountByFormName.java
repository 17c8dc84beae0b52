/*
 * Pairs a form name with its count, as listed in the old-declaration search response.
 */
package com.c2s.quickconnectapp.api.olddeclaration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeclarationCountByFormName {
    @JsonProperty(value="formName")
    public String formName;

    @JsonProperty(value="count")
    public Integer count;

    /**
     * For example, formName Audit with count 4 gives Audit (4). A null count prints as null.
     */
    @Override
	public String toString() {
		return formName+" ("+count+")";
	}
}
