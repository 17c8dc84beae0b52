/*
 * Records a user's accept or refuse decision on one field of a form, stamped with the current time
 * and the application key, and serialized with the JSON names given on each field.
 */
package app.formdata;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.UUID;

import app.core.BaseApplication;

public class FormAcceptance {
    @JsonProperty("id")
    public String formEntryId;
    @JsonProperty("formId")
    public String formId;
    @JsonProperty("formName")
    public String formName;

    @JsonProperty("fieldFullId")
    public String fieldFullId;
    @JsonProperty("acceptedAt")
    public Date acceptedAt;
    @JsonProperty("accepted")
    public boolean accepted;

    @JsonProperty("userUPN")
    public String userUpn;
    @JsonProperty("transferState")
    public int transferState;

    /**
     * Each call creates a new entry with a random id and the current time. transferState always
     * starts at 1, and status is unboxed into accepted.
     */
    public FormAcceptance(String formId, String formName, String fieldFullLabel, Boolean status) {
        formEntryId = UUID.randomUUID().toString();

        this.formId = formId;
        this.formName = formName;
        this.fieldFullId = fieldFullLabel;
        acceptedAt = new Date();
        accepted = status;

        this.userUpn = BaseApplication.getAppKey();
        transferState = 1;
    }

}
