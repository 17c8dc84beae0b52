/*
 * Sign-in reply deserialized by Jackson. It holds the user's identity and contact fields, login
 * state, authentication method and per-user parameters. appInformation and providerSettings are
 * kept as raw JSON trees, and subscribedFeatures is a string-keyed map of untyped values. Unknown
 * keys are ignored. If the keys are missing, isLoggedIn stays false and authenticationMethod stays
 * 0.
 */
package com.c2s.quickconnectapp.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.node.ObjectNode;

import app.preferences.UserParameter;

import java.util.HashMap;
import java.util.List;

import response.BaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SignInResponse extends BaseResponse {
    @JsonProperty("appInformation")
    public ObjectNode appInformation;
    @JsonProperty("authenticationMethod")
    public int authenticationMethod;
    @JsonProperty("customerName")
    public String customerName;
    @JsonProperty("email")
    public String email;
    @JsonProperty("firstName")
    public String firstName;
    /**
     * Never read from or written to JSON, so it stays false unless client code assigns it.
     */
    @JsonIgnore
    public boolean hasFeaturesChanged;
    @JsonProperty("isLoggedIn")
    public boolean isLoggedIn;
    @JsonProperty("job")
    public String job;
    @JsonProperty("lastName")
    public String lastName;
    @JsonProperty("organizationalUnitName")
    public String organizationalUnitName;
    @JsonProperty("phone")
    public String phone;
    @JsonProperty("providerSettings")
    public ObjectNode providerSettings;
    @JsonProperty("subscribedFeatures")
    public HashMap<String, Object> subscribedFeatures;
    @JsonProperty("userParameterValue")
    public List<UserParameter> userParameterValue;
    @JsonProperty("userUPN")
    public String userUPN;
}
