// Stand-in for the Azure AD sign-in library (ADAL, served by no registry here): receiver of telemetry events.
package com.microsoft.aad.adal;

import java.util.Map;

public interface IDispatcher {
    void dispatchEvent(Map<String, String> events);
}
