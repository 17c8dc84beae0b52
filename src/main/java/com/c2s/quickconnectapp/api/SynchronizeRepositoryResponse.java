/*
 * Holds the server's answer to a repository synchronisation as read by Jackson. Sync metadata
 * arrives in infos, app information as a raw JSON tree, and distant settings as a DTO, on top of
 * whatever BaseResponse carries.
 */
package com.c2s.quickconnectapp.api;

import com.c2s.quickconnectapp.api.dto.DistantSettingsDTO;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.node.ObjectNode;

import response.BaseResponse;

/**
 * Keys the class does not declare are skipped instead of failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SynchronizeRepositoryResponse extends BaseResponse {

    @JsonProperty("infos")
    public SynchronizeResponseInfo infos;

    @JsonProperty("appInformation")
    public ObjectNode appInformation;

    @JsonProperty("settings")
    public DistantSettingsDTO settings;

    /**
     * These flags are never read from or written to JSON. Only code sets them, and they start
     * false.
     */
    @JsonIgnore
    public boolean hasLogoUOChanged;

    @JsonIgnore
    public boolean hasFeaturesChanged;
}
