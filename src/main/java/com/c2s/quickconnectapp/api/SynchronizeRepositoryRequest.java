/*
 * Builds the body of a repository synchronisation request. The two-argument constructor runs
 * initVariables to stamp device and app identity read from BaseApplication, then records the
 * requested sync mode and library version. Jackson writes each public field under its
 * @JsonProperty key. Unlike SynchronizeRequest it carries no QR code, application name, edited
 * forms or consents.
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

public class SynchronizeRepositoryRequest {

    @JsonProperty("userUPN")
    public String userUPN;
    @JsonProperty("IMEI")
    public String IMEI;
    @JsonProperty("userAgentDevice")
    public String userAgentDevice;
    @JsonProperty("typeDevice")
    public String typeDevice;
    @JsonProperty("appVersion")
    public Integer appVersion;
    @JsonProperty("distantSynchronisationMode")
    public int distantSynchronisationMode;
    @JsonProperty("qcLibVersion")
    public Integer qcLibVersion;
    @JsonProperty("distantSyncNumber")
    public Integer distantSyncNumber;

    /**
     * Lets Jackson build an instance; distantSynchronisationMode stays 0 and every other field
     * stays null.
     */
    public SynchronizeRepositoryRequest() {

    }

    public SynchronizeRepositoryRequest(int syncMode, int qcLibVersion) {
        initVariables();
        distantSynchronisationMode = syncMode;
        this.qcLibVersion = qcLibVersion;
    }

    private void initVariables() {
        this.userUPN = BaseApplication.getAppKey();
        this.IMEI = BaseApplication.getAppDeviceId();
        this.userAgentDevice = BaseApplication.getUserAgent();
        // Example: on a device whose Build.VERSION.SDK_INT is 33 this gives "Android [version:
        // 33]".
        this.typeDevice = "Android [version: " + Build.VERSION.SDK_INT + "]";
        this.appVersion = BaseApplication.getVersionCode();
        // The counter is read once, at construction, so later changes to it do not reach a request
        // that is already built.
        this.distantSyncNumber = BaseApplication.getCounter();
    }

    /**
     * Maps each consent to a QCConsentRGPDDto in list order. Null or empty input gives null, not
     * an empty list: 0 consents give null, 2 give a two-element list.
     */
    private List<QCConsentRGPDDto> consentsToDto(List<FormAcceptance> consents) {
        List<QCConsentRGPDDto> dtos = null;

        if ((consents != null) && (consents.size() > 0)) {
            dtos = new ArrayList<QCConsentRGPDDto>();
            for (FormAcceptance consent : consents)
                dtos.add(new QCConsentRGPDDto(consent));
        }
        return dtos;
    }

    /**
     * Follows the same pattern for edited forms: one VelsaTroEditedDataDto per EditedForm in
     * order, or null for null or empty input.
     */
    private List<VelsaTroEditedDataDto> toDto(List<EditedForm> editedList) {
        List<VelsaTroEditedDataDto> dtos = null;

        if ((editedList != null) && (editedList.size() > 0)) {
            dtos = new ArrayList<VelsaTroEditedDataDto>();
            for (EditedForm form : editedList)
                dtos.add(new VelsaTroEditedDataDto(form));
        }
        return dtos;
    }
}
