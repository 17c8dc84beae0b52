// Stand-in for the Azure AD sign-in library (ADAL, served by no registry here): telemetry registration.
package com.microsoft.aad.adal;

public final class Telemetry {
    private static final Telemetry INSTANCE = new Telemetry();
    private IDispatcher dispatcher;

    public static Telemetry getInstance() {
        return INSTANCE;
    }

    /** The stand-in runs no sign-in, so the dispatcher never receives an event. */
    public synchronized void registerDispatcher(IDispatcher dispatcher, boolean aggregationRequired) {
        this.dispatcher = dispatcher;
    }
}
