/*
 * Request asking the web API about one piece of equipment identified by a QR code, where queryInfo
 * selects which parts to return. The two-argument constructor also fills the device language code
 * and sets withPropertyOrder to true. mustHaveQCTag and mustBeOfSchema stay null unless set
 * directly.
 */
package com.c2s.quickconnectapp.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import app.core.LocaleUtils;

public class SynchronizeEquipmentRequest {

    /**
     * Bit flags: attributes 1, documents 2 and history 4 can be OR-ed together, ALL being 7 =
     * 1|2|4, while 0 sets no flag.
     */
    public static final int QUERY_INFO_CHECK_IF_EXISTS = 0;
    public static final int QUERY_INFO_ATTRIBUTS = 1;
    public static final int QUERY_INFO_DOCUMENTS = 2;
    public static final int QUERY_INFO_HISTORIC = 4;
    public static final int QUERY_INFO_ALL = 7;

    @JsonProperty("qrCode")
    public String qrCode;

    @JsonProperty("queryInfo")
    public int queryInfo;

    @JsonProperty("languageCode")
    public String languageCode;

    @JsonProperty("withPropertyOrder")
    public Boolean withPropertyOrder;

    @JsonProperty("mustHaveQCTag")
    public String mustHaveQCTag;
    
    @JsonProperty("mustBeOfSchema")
    public String mustBeOfSchema;

    public SynchronizeEquipmentRequest() {
        //for json mapping
    }

    public SynchronizeEquipmentRequest(String myQRCode, int myQueryInfo) {
        this.qrCode = myQRCode;
        this.queryInfo = myQueryInfo;
        this.languageCode = LocaleUtils.getLanguageCode();
        this.withPropertyOrder = true;
    }

}
