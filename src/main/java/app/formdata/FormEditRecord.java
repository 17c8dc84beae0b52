/*
 * Holds one edit record of a form as returned in JSON. It carries the edited data, extracts, alert
 * level, workflow and item status, and links to activities, parent form and master. listFromJson
 * converts a JSON array node into a list of these records, and unknown properties are ignored.
 */
package app.formdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import json.JsonMapperProvider;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FormEditRecord {
    @JsonProperty("id")
    public String recordId;
    @JsonProperty("formId")
    public String formId;
    @JsonProperty("eTag")
    public String eTag;
    @JsonProperty("serializedBody")
    public String serializedBody;
    @JsonProperty("userUpn")
    public String userUpn;
    @JsonProperty("editedAt")
    public Date editedAt;
    @JsonProperty("editedData")
    public String editedData;
    @JsonProperty("stringExtract")
    public String stringExtract;
    @JsonProperty("entitySchemaId")
    public String entitySchemaId;
    @JsonProperty("entityInstanceId")
    public String entityInstanceId;
    @JsonProperty("alertLevelValue")
    public String alertLevelValue;
    @JsonProperty("alertLevelLabel")
    public String alertLevelLabel;
    @JsonProperty("workflowStatus")
    public int workflowStatus;
    @JsonProperty("itemData")
    public String itemData;
    @JsonProperty("itemDataStatus")
    public int itemDataStatus;
    @JsonProperty("itemDataComment")
    public String itemDataComment;
    @JsonProperty("formType")
    public int formType;
    @JsonProperty("organizationalUnitStringExtract")
    public String organizationalUnitStringExtract;
    @JsonProperty("activityId")
    public String activityId;
    @JsonProperty("parentActivityId")
    public String parentActivityId;
    @JsonProperty("formParentId")
    public String formParentId;
    @JsonProperty("masterId")
    public String masterId;
    @JsonProperty("internalData")
    public String internalData;

    public FormEditRecord() {
    }

    /**
     * Converts the node in one pass with the mapper from JsonMapperProvider. Each array element
     * becomes one record, in array order.
     */
    static public List<FormEditRecord> listFromJson(JsonNode node) {
        ObjectMapper objectMapper = JsonMapperProvider.getMapper();
        // Case-insensitive matching is set on the provider's mapper before the conversion, so e.g.
        // "UserUpn" or "EDITEDAT" still fill userUpn and editedAt.
        objectMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
        List<FormEditRecord> list = objectMapper.convertValue(node, new TypeReference<ArrayList<FormEditRecord>>() {});
        return list;
    }
}
