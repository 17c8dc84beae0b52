// Stand-in for the Azure AD sign-in library (ADAL, served by no registry here): no sign-in service is run; every request fails.
package com.microsoft.aad.adal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class AuthenticationContext {
    private final String authority;

    public AuthenticationContext(Context context, String authority, boolean validateAuthority) {
        this.authority = authority;
    }

    /** Interactive request: no prompt can be shown, so it ends as cancelled. */
    public void acquireToken(Activity activity, String resource, String clientId, String redirectUri,
            String loginHint, PromptBehavior prompt, String extraQueryParameters,
            AuthenticationCallback<AuthenticationResult> callback) {
        fail(callback, ADALError.AUTH_FAILED_CANCELLED, "Azure AD sign-in is not available (" + authority + ")");
    }

    public void acquireToken(Activity activity, String resource, String clientId, String redirectUri,
            PromptBehavior prompt, AuthenticationCallback<AuthenticationResult> callback) {
        acquireToken(activity, resource, clientId, redirectUri, null, prompt, null, callback);
    }

    /** Silent request: no token is ever cached, so a prompt would be needed. */
    public void acquireTokenSilentAsync(String resource, String clientId, String userId,
            AuthenticationCallback<AuthenticationResult> callback) {
        fail(callback, ADALError.AUTH_REFRESH_FAILED_PROMPT_NOT_ALLOWED, "No cached token for " + userId);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static void fail(final AuthenticationCallback<AuthenticationResult> callback, ADALError code, String message) {
        final AuthenticationException error = new AuthenticationException(code, message);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        });
    }
}
