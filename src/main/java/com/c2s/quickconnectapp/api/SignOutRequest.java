/*
 * Sign-out payload pairing a user UPN with an IMEI value, exposed through getters and setters.
 * Both are null until set.
 */
package com.c2s.quickconnectapp.api;

public class SignOutRequest {
    private String IMEI;
    private String userUPN;

    public String getIMEI() {
        return this.IMEI;
    }

    public String getUserUPN() {
        return this.userUPN;
    }

    public void setIMEI(String imei) {
        this.IMEI = imei;
    }

    public void setUserUPN(String userUPN) {
        this.userUPN = userUPN;
    }
}
