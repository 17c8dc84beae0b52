/*
 * Holds an action as read from JSON, with its extra settings packed as JSON text in actionParam.
 * getCriteria and readFlagsFromParam each parse that text on demand through ObjectNodeConverter
 * and do not depend on each other. getCriteria keeps its result in a non-serialized cache.
 * readFlagsFromParam overwrites the two flag fields, which otherwise keep their JSON or default
 * values.
 */
package app.formdata;

import android.text.TextUtils;

import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.quickconnectapp.database.converter.ActionParamConverter;
import com.c2s.quickconnectapp.database.converter.ObjectNodeConverter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

import util.BooleanConverter;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActionDescriptor {
    @JsonProperty("id")
    public String actionId;
    @JsonProperty("name")
    public String actionName;
    @JsonProperty("description")
    public String actionDescription;

    @JsonProperty("actionParam")
    public String actionParam;

    @JsonProperty("isMultipleSelection")
    public boolean multipleSelection = false;

    /**
     * Defaults to true, so an action whose JSON and actionParam say nothing about it is treated as
     * a popup.
     */
    @JsonProperty("isPopup")
    public boolean popup = true;

    /**
     * Set only once a criteria list is actually built, so a null result is not cached and each
     * later call parses actionParam again. Once set, changing actionParam no longer changes what
     * getCriteria returns.
     */
    @JsonIgnore
    private List<FieldDesc> criteriaCache;

    public List<FieldDesc> getCriteria() {
        if (criteriaCache != null)
            return criteriaCache;

        if (!TextUtils.isEmpty(actionParam)) {
            ObjectNode node = ObjectNodeConverter.stringToObjectNode(actionParam);
            if (node != null) {
                JsonNode criteriaNode = node.get("criteria");
                if (criteriaNode != null) {
                    // toString re-serializes the sub-node as JSON text, e.g. an array node becomes
                    // "[{...}]", which is the form ActionParamConverter.stringToList takes.
                    String critteriaJSON = criteriaNode.toString();
                    if (!TextUtils.isEmpty(critteriaJSON)) {

                        criteriaCache = ActionParamConverter.stringToList(critteriaJSON);
                        return criteriaCache;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Only keys present in actionParam change the flags; a missing key leaves the current field
     * value. The node's toString is JSON, so a JSON string value reaches BooleanConverter with its
     * quotes, e.g. "\"true\"", while a JSON boolean arrives as plain true.
     */
    public void readFlagsFromParam() {
        if (!TextUtils.isEmpty(actionParam)) {
            ObjectNode node = ObjectNodeConverter.stringToObjectNode(actionParam);
            if (node != null) {
                JsonNode popupNode = node.get("isPopup");
                if (popupNode != null) {
                    popup = BooleanConverter.toBoolean(popupNode.toString(), false);
                }

                JsonNode multiSelectionnode = node.get("isMultipleSelection");
                if (multiSelectionnode != null) {
                    multipleSelection = BooleanConverter.toBoolean(multiSelectionnode.toString(), false);
                }
            }
        }
    }
}
