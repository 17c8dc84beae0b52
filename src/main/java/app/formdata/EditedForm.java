/*
 * Holds one filled-in instance of a form, serialized with the JSON names given on each field. An
 * instance is built in three ways. It can be built from a FormDefinition, which copies the form's
 * structure. applyEditedData can lay the data from a VelsaTroEditedDataDto over it. copyFrom can
 * clone another instance. Each of these three paths generates a fresh random editedFormId, so any
 * of them yields a new identity rather than updating the old one.
 */
package app.formdata;

import com.c2s.quickconnectapp.api.dto.VelsaTroEditedDataDto;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.UUID;

import app.core.BaseApplication;

public class EditedForm {
    @JsonProperty("id")
    public String editedFormId;

    @JsonProperty("name")
    public String formName;
    @JsonProperty("description")
    public String formDescription;
    @JsonProperty("formType")
    public int formType;
    @JsonProperty("serializedBody")
    public String serializedBody;
    @JsonProperty("templateBodies")
    public String templateBodies;
    @JsonProperty("qcLibVersion")
    public int qcLibVersion;
    @JsonProperty("appVersion")
    public int appVersion;
    @JsonProperty("folderPath")
    public String folderPath;
    @JsonProperty("entitySchemaId")
    public String entitySchemaId;
    @JsonProperty("stringExtract")
    public String stringExtract;
    @JsonProperty("script")
    public String script;

    @JsonProperty("editedData")
    public String editedData;
    @JsonProperty("formId")
    public String formId;
    @JsonProperty("bindingData")
    public String bindingData;
    @JsonProperty("internalData")
    public String internalData;
    @JsonProperty("itemData")
    public String itemData;
    @JsonProperty("attachmentData")
    public String attachmentData;

    @JsonProperty("itemDataStatus")
    public int itemDataStatus;
    @JsonProperty("formParentId")
    public String parentFormId;
    @JsonProperty("editedAt")
    public Date editedAt;
    @JsonProperty("activityId")
    public String activityId;
    @JsonProperty("parentActivityId")
    public String parentActivityId;
    @JsonProperty("UserUPN")
    public String userUpn;
    @JsonProperty("masterId")
    public String masterId;
    @JsonProperty("usedLanguage")
    public String usedLanguage;

    @JsonProperty("instanceId")
    public String instanceId;
    @JsonProperty("dataState")
    public int dataState;
    @JsonProperty("transferState")
    public int transferState;
    @JsonProperty("stringExtractOriginal")
    public String stringExtractOriginal;

    @JsonProperty("qcScriptObj")
    public String qcScriptObject;

    @JsonProperty("attachmentCorrelationId")
    public String attachmentCorrelationId;
    /**
     * Needed for JSON deserialization, since the class also declares a constructor with arguments.
     * It leaves every field at its default.
     */
    public EditedForm() {

    }

    /**
     * Copies the definition's structure and script fields, with formDefinitionId becoming formId.
     * Edited data, binding data, user and state fields stay null or 0. templateBodies starts as an
     * empty string rather than null.
     */
    public EditedForm(FormDefinition form) {
        this.editedFormId = UUID.randomUUID().toString();

        this.formName = form.formName;
        this.formDescription = form.formDescription;
        this.formType = form.formType;
        this.serializedBody = form.serializedBody;
        this.templateBodies = "";
        this.qcLibVersion = form.qcLibVersion;
        this.appVersion = form.appVersion;
        this.folderPath = form.folderPath;
        this.entitySchemaId = form.entitySchemaId;
        this.stringExtract = form.stringExtract;
        this.script = form.script;

        this.formId =  form.formDefinitionId;
        this.parentFormId = form.parentFormId;

        // Keeps the definition's extract as it was at creation, so later changes to stringExtract
        // can be compared with it.
        this.stringExtractOriginal = this.stringExtract;
        this.qcScriptObject = form.qcScriptObject;
    }

    /**
     * Replaces the id and overlays data fields from the DTO, including entitySchemaId, which
     * overrides the value copied from the definition. Name, body, script and the other structure
     * fields are left untouched, so the form keeps the definition it was built from.
     */
    public void applyEditedData(VelsaTroEditedDataDto dto) {
        this.editedFormId = UUID.randomUUID().toString();
        this.editedData = dto.editedData;
        this.internalData = dto.internalData;
        this.itemData = dto.itemData;
        this.templateBodies = dto.templateBodies;
        this.activityId = dto.activityId;
        this.instanceId = dto.entityInstanceId;
        this.entitySchemaId = dto.entitySchemaId;
        this.attachmentCorrelationId = dto.attachmentCorrelationId;
    }

    /**
     * Clones another instance under a new id. stringExtract, stringExtractOriginal,
     * attachmentData, itemDataStatus, editedAt, parentActivityId, masterId, usedLanguage,
     * dataState and transferState are not copied, so they keep this object's current values.
     */
    public void copyFrom(EditedForm source) {
        this.editedFormId = UUID.randomUUID().toString();

        this.formDescription = source.formDescription;
        this.serializedBody = source.serializedBody;
        this.templateBodies = source.templateBodies;
        this.script = source.script;
        this.qcScriptObject = source.qcScriptObject;
        this.bindingData = source.bindingData;
        this.formType = source.formType;

        this.formId = source.formId;
        this.parentFormId = source.parentFormId;
        this.qcLibVersion = source.qcLibVersion;
        this.folderPath = source.folderPath;
        this.appVersion = source.appVersion;
        this.formName = source.formName;

        this.editedData = source.editedData;
        this.internalData = source.internalData;
        this.itemData = source.itemData;
        this.templateBodies = source.templateBodies;
        this.activityId = source.activityId;
        this.instanceId = source.instanceId;
        this.entitySchemaId = source.entitySchemaId;
        this.attachmentCorrelationId = source.attachmentCorrelationId;
        // The user comes from the running application's key, not from the source, so the copy is
        // attributed to the current user.
        this.userUpn = BaseApplication.getAppKey();

        this.instanceId = source.instanceId;
        this.entitySchemaId = source.entitySchemaId;
    }
}
