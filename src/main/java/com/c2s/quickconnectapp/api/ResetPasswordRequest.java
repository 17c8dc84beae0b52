/*
 * Password reset payload carrying the current password, the new password and the user UPN, each
 * under its own JSON key.
 */
package com.c2s.quickconnectapp.api;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ResetPasswordRequest {
    @JsonProperty("currentPassword")
    public String currentPassword;
    @JsonProperty("newPassword")
    public String newPassword;
    @JsonProperty("userUPN")
    public String userUPN;
}
