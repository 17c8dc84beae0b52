/*
 * Query for past declarations, filtered by form name or declaration id and paged by start and
 * length.
 */
package com.c2s.quickconnectapp.api.olddeclaration;

import com.fasterxml.jackson.annotation.JsonProperty;

import app.core.BaseApplication;

public class SearchOldDeclarationRequest {

    @JsonProperty(value="formName")
    public String formName;

    @JsonProperty(value="declarationId")
    public String declarationId;

    @JsonProperty(value="userUPN")
    public String userUPN;

    @JsonProperty(value="start")
    public Integer start;

    @JsonProperty(value="length")
    public Integer length;

    /**
     * The user identity is filled from BaseApplication.getAppKey() at construction, so callers set
     * only the filters and paging.
     */
    public SearchOldDeclarationRequest (){
        userUPN=BaseApplication.getAppKey();
    }
}
