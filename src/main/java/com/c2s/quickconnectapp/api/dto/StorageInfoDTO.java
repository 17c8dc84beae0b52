/*
 * Maps a storage reply that pairs a correlation id with a URI, skipping unknown keys.
 */
package com.c2s.quickconnectapp.api.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StorageInfoDTO {
    @JsonProperty("correlationId")
    public String CorrelationId;

    @JsonProperty("uri")
    public String Uri;
}
