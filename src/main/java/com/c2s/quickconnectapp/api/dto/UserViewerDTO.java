/*
 * Maps the user details block of the sync reply: UPN, first and last name, job, email and phone,
 * each a string. Unknown keys are skipped.
 */
package com.c2s.quickconnectapp.api.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserViewerDTO {

    @JsonProperty("userUPN")
    public String UserUPN;
    @JsonProperty("firstName")
    public String FirstName;
    @JsonProperty("lastName")
    public String LastName;
    @JsonProperty("job")
    public String Job;
    @JsonProperty("email")
    public String EMail;
    @JsonProperty("phone")
    public String Phone;

}
