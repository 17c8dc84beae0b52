/*
 * Builds the body of a full synchronisation request. The five-argument constructor calls
 * initVariables to fill device and app identity from BaseApplication. It then stores the sync
 * mode, library version and QR code, and converts the app's edited forms and consent records into
 * wire DTOs through toDto and consentsToDto. Jackson serialises each public field under its
 * @JsonProperty key, so Java names such as VersionApi can differ from the keys sent.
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

public class SynchronizeRequest {

    /**
     * The initialiser gives 2 even to an instance made through the no-arg constructor;
     * initVariables assigns it again.
     */
    @JsonProperty("versionApi")
    public int VersionApi = 2;
    @JsonProperty("userUPN")
    public String userUPN;
    @JsonProperty("qrCode")
    public String qrCode;
    @JsonProperty("IMEI")
    public String IMEI;
    @JsonProperty("userAgentDevice")
    public String userAgentDevice;
    @JsonProperty("typeDevice")
    public String typeDevice;
    @JsonProperty("appVersion")
    public Integer appVersion;
    @JsonProperty("applicationName")
    public String applicationName;
    @JsonProperty("distantSynchronisationMode")
    public int distantSynchronisationMode;
    @JsonProperty("editedData")
    public List<VelsaTroEditedDataDto> editedData;
    @JsonProperty("qcLibVersion")
    public Integer qcLibVersion;
    @JsonProperty("distantSyncNumber")
    public Integer distantSyncNumber;
    @JsonProperty("consentsRGPD")
    public List<QCConsentRGPDDto> consentsRGPD;

    /**
     * Used when fields are filled by hand or by Jackson. Only VersionApi gets a value here; the
     * rest stay null or 0.
     */
    public SynchronizeRequest() {

    }

    public SynchronizeRequest(int syncMode, int qcLibVersion, List<EditedForm> editedForms, List<FormAcceptance> acceptances, String pQrCode) {
        initVariables();
        distantSynchronisationMode = syncMode;
        this.qcLibVersion = qcLibVersion;
        this.qrCode = pQrCode;
        // Both lists become null, not empty, when the caller passes null or an empty list.
        this.editedData = toDto(editedForms);
        this.consentsRGPD = consentsToDto(acceptances);
    }

    private void initVariables() {
        this.VersionApi = 2;
        this.userUPN = BaseApplication.getAppKey();
        this.IMEI = BaseApplication.getAppDeviceId();
        this.userAgentDevice = BaseApplication.getUserAgent();
        this.typeDevice = "Android [version: " + Build.VERSION.SDK_INT + "]";
        this.appVersion = BaseApplication.getVersionCode();
        // applicationName is sent only by this request type, not by SynchronizeRepositoryRequest.
        this.applicationName = BaseApplication.getAppName();
        this.distantSyncNumber = BaseApplication.getCounter();
    }

    /**
     * Keeps list order, one QCConsentRGPDDto per FormAcceptance. For example, 3 acceptances give 3
     * DTOs and 0 give null.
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
     * Produces one VelsaTroEditedDataDto per EditedForm in order, or null for null or empty input.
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
