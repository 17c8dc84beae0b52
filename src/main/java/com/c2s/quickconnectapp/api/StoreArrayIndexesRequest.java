/*
 * Request wrapping an array of document index entries, serialized under the key
 * NewsDocumentsIndex.
 */
package com.c2s.quickconnectapp.api;

import com.c2s.quickconnectapp.api.dto.DocumentIndexDTO;
import com.fasterxml.jackson.annotation.JsonProperty;

public class StoreArrayIndexesRequest {
    @JsonProperty("NewsDocumentsIndex")
    public DocumentIndexDTO[] NewsDocumentsIndex;
}
