// Stand-in for the Azure AD sign-in library (ADAL, served by no registry here): a token request's result.
package com.microsoft.aad.adal;

public class AuthenticationResult {
    public enum AuthenticationStatus { Cancelled, Failed, Succeeded }

    public String getAccessToken() {
        return null;
    }

    public AuthenticationStatus getStatus() {
        return AuthenticationStatus.Failed;
    }

    public UserInfo getUserInfo() {
        return null;
    }
}
