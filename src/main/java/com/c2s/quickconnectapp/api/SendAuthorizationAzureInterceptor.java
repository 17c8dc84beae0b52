package com.c2s.quickconnectapp.api;

import android.text.TextUtils;

import app.core.BaseApplication;

import ga.b0_2;
import ga.t_2;
import ga.z_2;

import java.io.IOException;

import component.AppComponent;

/**
 * Adds the bearer header only when the project id is 1; other projects' requests are passed on
 * unchanged.
 */
public class SendAuthorizationAzureInterceptor implements t_2 {
    @Override
    public b0_2 intercept(t_2.a_2 chain) throws IOException {
        z_2 request;
        if (BaseApplication.getProjectId() == 1) {
            z_2.a_2 builder = chain.e().g();
            String accessToken = AppComponent.getAccessToken();
            // A null or empty token sends no Authorization header, never a bare "Bearer ".
            if (!TextUtils.isEmpty(accessToken)) {
                builder.a("Authorization", "Bearer " + accessToken);
            }
            request = builder.b();
        } else {
            request = chain.e();
        }
        return chain.a(request);
    }
}
