/*
 * Maps the infos block of a synchronisation reply. Besides sync counters, it groups pairs of lists
 * by domain: entities to store, and a list of strings under a ToDelete key. This holds for user
 * parameters, forms, actions, shared choice lists, translations and inbox items.
 * Organisational-unit and user details arrive as single objects.
 */
package com.c2s.quickconnectapp.api;

import com.c2s.quickconnectapp.api.dto.OrganizationalUnitInfo;
import com.c2s.quickconnectapp.api.dto.UserViewerDTO;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.List;

import app.formdata.ActionDescriptor;
import app.formdata.FormDefinition;
import app.formdata.TranslatedEntity;
import app.formdata.PrefilledInboxItem;
import app.formdata.ChoiceListEntity;

import app.preferences.UserParameter;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SynchronizeResponseInfo {

    /**
     * Primitive fields keep 0 or false when their key is missing from the reply, so a reply
     * without distantSyncNumber reads as 0.
     */
    @JsonProperty("distantSyncNumber")
    public int distantSyncNumber;
    @JsonProperty("synchronizationMode")
    public int synchronizationMode;
    @JsonProperty("lastSyncDate")
    public String lastSyncDate;
    @JsonProperty("hasMoreData")
    public boolean hasMoreData;


    //#region User
    @JsonProperty("userParameterValue")
    public List<UserParameter> userParameterValue;
    /**
     * Jackson fills the Object values with maps, lists, strings, numbers or booleans, following
     * the shape of each JSON value.
     */
    @JsonProperty("subscribedFeatures")
    public HashMap<String, Object> subscribedFeatures;
    /**
     * The Java name and the JSON key differ here ("userParamToDelete"). Changing what is read
     * means changing the annotation value, not the field name.
     */
    @JsonProperty("userParamToDelete")
    public List<String> userParameterToDelete;
    //#endregion

    //#region Forms
    @JsonProperty("forms")
    public List<FormDefinition> forms;
    @JsonProperty("formsToDelete")
    public List<String> formsToDelete;
    //#endregion

    //#region Actions
    @JsonProperty("qcAction")
    public List<ActionDescriptor> actions;
    @JsonProperty("qcActionToDelete")
    public List<String> actionToDelete;
    //#endregion

    //#region ChoicesList
    @JsonProperty("sharedList")
    public List<ChoiceListEntity> sharedList;
    @JsonProperty("sharedListToDelete")
    public List<String> sharedListToDelete;
    //#endregion

    //#region I18n
    @JsonProperty("i18nDatas")
    public List<TranslatedEntity> I18nDatas;
    @JsonProperty("i18nDatasToDelete")
    public List<String> I18nDatasToDelete;
    //#endregion

    //#region User/OrganizationalUnit Infos
    @JsonProperty("organizationalUnitInfo")
    public OrganizationalUnitInfo OUInfos;
    @JsonProperty("userInfos")
    public UserViewerDTO UserInfos;
    //#endregion

    //#region Inbox
    @JsonProperty("inboxItems")
    public List<PrefilledInboxItem> inboxItems;
    @JsonProperty("inboxItemsToDelete")
    public List<String> inboxItemsToDelete;
    //#endregion
}
