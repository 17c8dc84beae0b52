/*
 * Records one field value of a form, keyed by the form id and the field's full id. A record
 * carries a timestamp and the user, and it is serialized with the JSON names given on each field.
 */
package app.formdata;

import com.c2s.quickconnectapp.database.converter.DateTimeTZConverter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.UUID;

import app.core.BaseApplication;

public class FieldBinding {
    @JsonProperty("id")
    public String bindingId;
    @JsonProperty("formId")
    public String formId;
    @JsonProperty("basefieldFullId")
    public String baseFieldFullId;
    @JsonProperty("value")
    public String fieldValue;
    @JsonProperty("timestamp")
    public Date timestamp;
    @JsonProperty("userUPN")
    public String userUpn;

    /**
     * Needed for JSON deserialization, since a constructor with arguments also exists.
     */
    public FieldBinding() {

    }

    /**
     * Gives the binding a fresh random id and attributes it to the current application key. The
     * value and timestamp stay null until set by the caller.
     */
    public FieldBinding(String formId, String fieldFullId) {
        this.bindingId = UUID.randomUUID().toString();
        this.formId = formId;
        this.baseFieldFullId = fieldFullId;
        this.userUpn = BaseApplication.getAppKey();
    }

    /**
     * Kept out of JSON by JsonIgnore. It returns an empty string rather than null when no
     * timestamp is set.
     */
    @JsonIgnore
    public String getTimestampText() {
        if (timestamp != null) {
            return DateTimeTZConverter.dateToTimestamp(timestamp);
        }
        return "";
    }
}
