/*
 * Payload of the declaration sync. The full constructor fills user and device identity from
 * BaseApplication, then converts edited forms and RGPD consents to DTOs, which Jackson serialises
 * under the @JsonProperty names. The no-argument constructor leaves every field null so Jackson
 * can fill them from JSON.
 */
package com.c2s.quickconnectapp.api;

import android.os.Build;

import com.c2s.quickconnectapp.api.dto.QCConsentRGPDDto;
import com.c2s.quickconnectapp.api.dto.VelsaTroEditedDataDto;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import app.core.BaseApplication;

import app.formdata.FormAcceptance;
import app.formdata.EditedForm;

/**
 * Synchronization request sent to the webapi.
 *
 */
public class SynchronizeDeclarationRequest {
    @JsonProperty(value="editedData")
    public List<VelsaTroEditedDataDto> editedData;

    @JsonProperty(value="consentsRGPD")
    public List<QCConsentRGPDDto> consentsRGPD;

    @JsonProperty(value="userUPN")
    public String userUPN;

    @JsonProperty(value="IMEI")
    public String IMEI;

    @JsonProperty(value="typeDevice")
    public String typeDevice;

    @JsonProperty(value="languageCode")
    public String languageCode;

    @JsonProperty(value="userAgentDevice")
    public String userAgentDevice;

    @JsonProperty(value="appVersion")
    public Integer appVersion;

    @JsonProperty(value="applicationName")
    public String applicationName;

    @JsonProperty(value="qcLibVersion")
    public Integer qcLibVersion;


    public SynchronizeDeclarationRequest() {
        //for json mapping
    }

    /**
     * builtNbr is sent as qcLibVersion, and either list may be null.
     */
    public SynchronizeDeclarationRequest(int builtNbr, List<EditedForm> anEdited, List<FormAcceptance> Consents) {
        initVariables();

        qcLibVersion = builtNbr;
        this.editedData = toDto(anEdited);
        this.consentsRGPD = consentsToDto(Consents);
    }

    private List<QCConsentRGPDDto> consentsToDto(List<FormAcceptance> anAcceptances) {
        List<QCConsentRGPDDto> rgpdList = null;
        // A null or empty list yields null rather than an empty list, so the field is serialised
        // as null.
        if (anAcceptances != null && anAcceptances.size() > 0) {
            rgpdList = new ArrayList<>();
            for (FormAcceptance anAcceptance : anAcceptances) {
                rgpdList.add(new QCConsentRGPDDto(anAcceptance));
            }
        }
        return rgpdList;
    }


    private void initVariables() {
        this.userUPN = BaseApplication.getAppKey();
        this.IMEI = BaseApplication.getAppDeviceId();
        this.userAgentDevice = BaseApplication.getUserAgent();
        // For example, this gives "Android [version: 33]" on API level 33.
        this.typeDevice = "Android [version: " + Build.VERSION.SDK_INT + "]";
        this.appVersion = BaseApplication.getVersionCode();
        this.applicationName = BaseApplication.getAppName();
    }

    /**
     * Follows the same null-for-empty rule as consentsToDto and builds one DTO per edited form, in
     * input order.
     */
    private List<VelsaTroEditedDataDto> toDto(List<EditedForm> editedForms){
        List<VelsaTroEditedDataDto> editedDataList = null;
        if (editedForms != null && editedForms.size() > 0) {
            editedDataList = new ArrayList<>();

            for (EditedForm editedForm : editedForms) {
                editedDataList.add(new VelsaTroEditedDataDto(editedForm));
            }
        }
        return editedDataList;
    }
}
