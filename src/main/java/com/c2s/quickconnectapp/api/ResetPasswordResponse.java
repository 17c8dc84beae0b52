/*
 * Password reset reply that adds nothing to the base response and ignores unknown JSON keys.
 */
package com.c2s.quickconnectapp.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import response.BaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResetPasswordResponse extends BaseResponse {
}
