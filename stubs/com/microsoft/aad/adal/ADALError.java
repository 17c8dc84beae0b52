// Stand-in for the Azure AD sign-in library (ADAL, served by no registry here): its error codes.
package com.microsoft.aad.adal;

public enum ADALError {
    AUTH_FAILED_CANCELLED,
    AUTH_FAILED_NO_TOKEN,
    AUTH_REFRESH_FAILED_PROMPT_NOT_ALLOWED,
    NO_NETWORK_CONNECTION_POWER_OPTIMIZATION
}
