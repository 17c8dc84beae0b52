/*
 * Maps one inbox item from JSON, ignoring unknown properties, and pulls embedded prefilled data
 * out of its itemData string. itemData stays as JSON text, and getPrefilledData converts it
 * through ObjectNodeConverter on every call.
 */
package app.formdata;

import android.text.TextUtils;

import com.c2s.quickconnectapp.database.converter.ObjectNodeConverter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PrefilledInboxItem
{
    /**
     * JsonIgnore keeps this getter from being written out as a prefilledData property during
     * serialization.
     */
    @JsonIgnore
    public String getPrefilledData() {
        // Returns null when itemData is null or empty, when it does not convert to an object node,
        // or when the PrefilledData key is absent.
        if (TextUtils.isEmpty(this.itemData)) {
            return null;
        }

        ObjectNode itemDataNode = ObjectNodeConverter.stringToObjectNode(this.itemData);
        // toString on a Jackson node yields its JSON text, so {"PrefilledData":{"a":1}} returns
        // {"a":1}.
        if (itemDataNode != null && itemDataNode.has(PREFILLED_DATA_KEY))
            return itemDataNode.get(PREFILLED_DATA_KEY).toString();

        return null;

    }

    /**
     * This key names the member of itemData that getPrefilledData returns.
     */
    public static String PREFILLED_DATA_KEY = "PrefilledData";

    @JsonProperty("id")
    public String itemId;

    @JsonProperty("sender")
    public String sender;

    @JsonProperty("replyTo")
    public String replyTo;

    @JsonProperty("userUPN")
    public String userUpn;

    @JsonProperty("subject")
    public String subject;

    @JsonProperty("priority")
    public int priority;

    @JsonProperty("inboxType")
    public int inboxType;

    @JsonProperty("parentActivityId")
    public String parentActivityId;

    @JsonProperty("activityId")
    public String activityId;

    @JsonProperty("sentAt")
    public Date sentAt;

    @JsonProperty("editedAt")
    public Date editedAt;

    @JsonProperty("itemData")
    public String itemData;

    @JsonProperty("formId")
    public String formId;

    @JsonProperty("folderPath")
    public String folderPath;

    @JsonProperty("entityInstanceId")
    public String entityInstanceId;

    @JsonProperty("entitySchemaId")
    public String entitySchemaId;
}
