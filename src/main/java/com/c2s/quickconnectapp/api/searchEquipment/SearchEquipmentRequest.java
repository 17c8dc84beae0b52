/*
 * Wraps a scanned code as the qrCode field of an equipment search request. The constructor takes
 * the scanned text directly.
 */
package com.c2s.quickconnectapp.api.searchEquipment;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SearchEquipmentRequest {
    @JsonProperty(value="qrCode")
    public String qrCode;

    public SearchEquipmentRequest (String scannedCode){
        qrCode=scannedCode;
    }
}
