/*
 * Request body for the call dispatcher, carrying the user's UPN.
 */
package com.c2s.quickconnectapp.api;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CallDispatcherRequest {

	@JsonProperty("userUPN")
	public String userUPN;

}
