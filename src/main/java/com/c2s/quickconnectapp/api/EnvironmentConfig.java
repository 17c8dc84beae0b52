/*
 * One dispatcher environment: its QuickConnect URL and customer name read from JSON, plus a
 * selected flag with no JSON annotation.
 */
package com.c2s.quickconnectapp.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EnvironmentConfig {

	@JsonProperty("urlQuickConnect")
	public String urlQuickConnect;

	@JsonProperty("customerName")
	public String customerName;

	public boolean selected;

}
