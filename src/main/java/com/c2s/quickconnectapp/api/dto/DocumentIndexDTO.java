/*
 * Describes a document for transfer with a metadata array and identity fields. initBeforeTransfert
 * copies those fields from a DocumentTransfer before the object is serialised. The two dates are
 * Date fields hidden from Jackson; their getters publish them as DateTimeTZConverter strings under
 * the same keys.
 */
package com.c2s.quickconnectapp.api.dto;

import com.c2s.quickconnectapp.database.converter.DateTimeTZConverter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import app.formdata.DocumentTransfer;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DocumentIndexDTO {
    /**
     * The Java field is plural but the JSON key is "Metadata".
     */
    @JsonProperty("Metadata")
    public DocumentMetadataDTO[] Metadatas;

    @JsonProperty("ApplicationName")
    public String ApplicationName;
    @JsonProperty("CorrelationId")
    public String CorrelationId;
    @JsonProperty("DocTitle")
    public String DocTitle;
    @JsonProperty("DocName")
    public String DocName;
    @JsonProperty("DocContentType")
    public String DocContentType;

    @JsonIgnore
    public Date DocCreateDate;
    @JsonIgnore
    public Date PurgeDate;

    /**
     * The first four constants equal JSON keys declared in this class; DOC_TIME_TO_LIVE_KEY
     * matches none of them.
     */
    public static final String DOC_CREATE_DATE_KEY = "DocCreateDate";
    public static final String DOC_TITLE_KEY = "DocTitle";
    public static final String DOC_CONTENT_TYPE_KEY = "DocContentType";
    public static final String DOC_NAME_KEY = "DocName";
    public static final String DOC_TIME_TO_LIVE_KEY = "DocTtlInDay";

    @JsonProperty("DocCreateDate")
    public String getDocCreateDate() {
        return DateTimeTZConverter.dateToTimestamp(DocCreateDate);
    }

    @JsonProperty("PurgeDate")
    public String getPurgeDate() {
        return DateTimeTZConverter.dateToTimestamp(PurgeDate);
    }

    /**
     * Leaves Metadatas untouched and sets ApplicationName to a fixed literal. The other fields are
     * copied one by one from the transfer record.
     */
    public void initBeforeTransfert(DocumentTransfer doc) {
        ApplicationName = "QuickConnectMobile";
        CorrelationId = doc.correlationId;
        DocTitle = doc.docTitle;
        DocName = doc.docName;
        DocContentType = doc.docContentType;
        DocCreateDate = doc.docCreateDate;
        PurgeDate = doc.purgeDate;
    }
}
