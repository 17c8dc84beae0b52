/*
 * Bundles an HTTP status code, the parsed response body and a detail message for the error
 * callbacks.
 */
package com.c2s.quickconnectapp.api;

import android.text.TextUtils;

import response.BaseResponse;

public class ErrorInformation {
	
	private int httpCode;
	private BaseResponse response;
	private String detailMessage;

	public ErrorInformation(int httpCode, BaseResponse response, String detailMessage) {
		this.httpCode = httpCode;
		this.response = response;
		this.detailMessage = detailMessage;
	}

	/**
	 * Falls back to the response's message only when the detail message is null or empty and a
	 * response exists; otherwise it returns detailMessage as given, possibly null.
	 */
	public String getDetailMessage() {
		if (TextUtils.isEmpty(detailMessage) && response != null) {
			return response.message;
		} else {
			return detailMessage;
		}
	}

	public int getHttpCode() {
		return httpCode;
	}

	public BaseResponse getResponse() {
		return response;
	}

	public void setResponse(BaseResponse response) {
		this.response = response;
	}

}
