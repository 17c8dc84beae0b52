/*
 * Forgot-password response; availableMethods is a primitive int, so it stays 0 when the JSON omits
 * it, and unknown fields are ignored.
 */
package com.c2s.quickconnectapp.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import response.BaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ForgotPasswordResponse extends BaseResponse {

	@JsonProperty("availableMethods")
	public int availableMethods;

}
