/*
 * Result of an old-declaration search. It extends BaseResponse with per-form counts and paging
 * totals, and it holds the declarations both as VelsaTroEditedDataDto objects and as
 * DeclarationViewer summaries.
 */
package com.c2s.quickconnectapp.api.olddeclaration;

import com.c2s.quickconnectapp.api.dto.VelsaTroEditedDataDto;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import response.BaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchOldDeclarationResponse extends BaseResponse {

    @JsonProperty(value="declarationCountByFormName")
    public List<DeclarationCountByFormName> declarationCountByFormName;

    @JsonProperty(value="totalCount")
    public Integer totalCount;

    @JsonProperty(value="count")
    public Integer count;

    /**
     * This is a Boolean wrapper, so it is null when the key is absent; check for null before
     * unboxing it.
     */
    @JsonProperty(value="isThereMoreItems")
    public Boolean isThereMoreItems;

    /**
     * Both a single declaration and a list are mapped, and the server's reply decides which are
     * filled, so null-check each before use.
     */
    @JsonProperty(value="declaration")
    public VelsaTroEditedDataDto declaration;

    @JsonProperty(value="declarations")
    public List<VelsaTroEditedDataDto> declarations;

    @JsonProperty(value="declarationViewer")
    public List<DeclarationViewer> declarationViewer;


}
