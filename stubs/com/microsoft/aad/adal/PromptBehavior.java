// Stand-in for the Azure AD sign-in library (ADAL, served by no registry here): when to show the sign-in prompt.
package com.microsoft.aad.adal;

public enum PromptBehavior {
    Auto, Always, REFRESH_SESSION, FORCE_PROMPT
}
