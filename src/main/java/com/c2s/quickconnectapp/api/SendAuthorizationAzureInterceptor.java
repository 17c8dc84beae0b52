/*
 * OkHttp interceptor that acts only when the application's project id is 1. In that case it
 * rebuilds the outgoing request with an Authorization header that carries the current access token
 * as a Bearer credential. For any other project id the request passes through untouched. In every
 * case the chain then proceeds with the resulting request.
 */
package com.c2s.quickconnectapp.api;

import android.text.TextUtils;

import app.core.BaseApplication;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import app.AppComponent;

public class SendAuthorizationAzureInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request;
        if (BaseApplication.getProjectId() == 1) {
            Request.Builder builder = chain.request().newBuilder();
            String accessToken = AppComponent.getAccessToken();
            // A null or empty token adds no header, so the request is still sent, but without
            // authorization.
            if (!TextUtils.isEmpty(accessToken)) {
                builder.addHeader("Authorization", "Bearer " + accessToken);
            }
            request = builder.build();
        } else {
            request = chain.request();
        }
        return chain.proceed(request);
    }
}
