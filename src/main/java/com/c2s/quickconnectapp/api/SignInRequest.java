/*
 * Sign-in payload holding a password and a user UPN behind plain getters and setters. Both stay
 * null until set.
 */
package com.c2s.quickconnectapp.api;

public class SignInRequest {
    private String Password;
    private String userUPN;

    public String getPassword() {
        return this.Password;
    }

    public String getUserUPN() {
        return this.userUPN;
    }

    public void setPassword(String password) {
        this.Password = password;
    }

    public void setUserUPN(String userUPN) {
        this.userUPN = userUPN;
    }
}
