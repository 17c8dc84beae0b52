/*
 * Hands each bind request the IBinder of a newly created AuthenticatorBinder; the service itself
 * keeps no state.
 */
package com.c2s.quickconnectapp.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import auth.AuthenticatorBinder;

// Service pour l'authentification à QuicConnect via l'application
public class C2SQCAuthenticatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        AuthenticatorBinder authBinder = new AuthenticatorBinder(this);
        return authBinder.getIBinder();
    }
}
