/*
 * Holds a form definition read from JSON, ignoring unknown properties. EditedForm's constructor
 * builds an instance from it by copying most of these fields. eTag, ownerId, retentionPeriod,
 * parentFormName and defaultLanguage are not carried over.
 */
package app.formdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FormDefinition {
    @JsonProperty("id")
    public String formDefinitionId;
    @JsonProperty("name")
    public String formName;
    @JsonProperty("eTag")
    public String eTag;
    @JsonProperty("description")
    public String formDescription;
    @JsonProperty("formType")
    public int formType;
    @JsonProperty("serializedBody")
    public String serializedBody;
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
    @JsonProperty("ownerId")
    public String ownerId;
    @JsonProperty("script")
    public String script;
    @JsonProperty("retentionPeriod")
    public int retentionPeriod;

    @JsonProperty("formParentId")
    public String parentFormId;
    @JsonProperty("formParentName")
    public String parentFormName;

    @JsonProperty("defaultLanguage")
    public String defaultLanguage;

    @JsonProperty("qcScriptObj")
    public String qcScriptObject;

    /**
     * Leaves every field at its default, which is what JSON deserialization starts from.
     */
    public FormDefinition() {
    }
}
