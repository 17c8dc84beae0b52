/*
 * Call dispatcher response listing the available environments; unknown JSON fields are ignored
 * when Jackson reads it.
 */
package com.c2s.quickconnectapp.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import response.BaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CallDispatcherResponse extends BaseResponse {

	@JsonProperty("availableEnvironment")
	public List<EnvironmentConfig> availableEnvironment;

}
