// Stand-in for the Azure AD sign-in library (ADAL, served by no registry here): a failed token request.
package com.microsoft.aad.adal;

import java.util.HashMap;
import java.util.List;

public class AuthenticationException extends Exception {
    private final ADALError code;

    public AuthenticationException(ADALError code, String message) {
        super(message);
        this.code = code;
    }

    public ADALError getCode() {
        return code;
    }

    /** No HTTP exchange takes place in the stand-in: no status code. */
    public int getServiceStatusCode() {
        return -1;
    }

    public HashMap<String, List<String>> getHttpResponseHeaders() {
        return null;
    }
}
