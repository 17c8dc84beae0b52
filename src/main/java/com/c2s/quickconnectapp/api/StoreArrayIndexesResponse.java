/*
 * Reply to storing indexes, extending the base response with an array of storage info entries read
 * from storagesInfos. Unknown keys are ignored, and the array stays null if the key is absent.
 */
package com.c2s.quickconnectapp.api;

import com.c2s.quickconnectapp.api.dto.StorageInfoDTO;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import response.BaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StoreArrayIndexesResponse extends BaseResponse {
    @JsonProperty("storagesInfos")
    public StorageInfoDTO[] StoragesInfos;
}
