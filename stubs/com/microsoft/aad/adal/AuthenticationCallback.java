// Stand-in for the Azure AD sign-in library (ADAL, served by no registry here): the token request callback.
package com.microsoft.aad.adal;

public interface AuthenticationCallback<T> {
    void onSuccess(T result);

    void onError(Exception exc);
}
