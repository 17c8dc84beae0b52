/*
 * Request naming an action and its token, with the form field data sent as the params list.
 */
package com.c2s.formlib.data;

import com.c2s.formlib.model.itemsdata.FieldDataList;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SendActionDataRequest {
    @JsonProperty("actionName")
    public String actionName;

    @JsonProperty("actionToken")
    public String actionToken;

    /**
     * Parameters
     */
    @JsonProperty("params")
    public FieldDataList params;
}
