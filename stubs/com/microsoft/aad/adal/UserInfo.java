// Stand-in for the Azure AD sign-in library (ADAL, served by no registry here): the signed-in user.
package com.microsoft.aad.adal;

public class UserInfo {
    public String getDisplayableId() {
        return null;
    }

    public String getIdentityProvider() {
        return null;
    }
}
