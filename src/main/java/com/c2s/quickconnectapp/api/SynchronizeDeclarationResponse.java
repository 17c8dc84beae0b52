/*
 * Jackson target for the declaration sync reply: it adds nothing to BaseResponse and ignores
 * unknown JSON properties.
 */
package com.c2s.quickconnectapp.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import response.BaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SynchronizeDeclarationResponse extends BaseResponse  {


    public SynchronizeDeclarationResponse() {
        super();
    }

}
