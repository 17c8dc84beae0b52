/*
 * Rebuilds each outgoing request with the current LocaleUtils language code; header() replaces any
 * Accept-Language already set.
 */
package com.c2s.quickconnectapp.api;

import java.io.IOException;

import app.core.LocaleUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the application language as Accept-Language on every request.
 */
public class AcceptLanguageHeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("Accept-Language", LocaleUtils.getLanguageCode())
                .build();
        // The rebuilt copy must be passed on, because OkHttp requests are immutable.
        return chain.proceed(request);
    }
}
