/*
 * Groups the callback interfaces that API callers implement. Most of them pair an error method
 * taking ErrorInformation with a success method taking the typed response, while the
 * old-declaration search listener declares only an error callback.
 */
package com.c2s.quickconnectapp.api;

public class QuickConnectWebAPIControllerInterfaces {

    // Connexion
    public interface OnLoginListener {
        void onLoginError(ErrorInformation error);
        void onLoginSuccess(SignInResponse response);
    }

    // Changer le mot de passe
    public interface OnChangePasswordListener {
        void onChangePasswordError(ErrorInformation error);
        void onChangePasswordSuccess(ResetPasswordResponse response);
    }

    // Mot de passe oublié
    public interface OnForgotPasswordListener {
        void onForgotPasswordError(ErrorInformation error);
        /**
         * Also receives a user UPN alongside the response.
         */
        void onForgotPasswordSuccess(ForgotPasswordResponse response, String userUPN);
    }

    // Dispatcher d'appel
    public interface OnCallDispatcherListener {
        void onCallDispatcherError(ErrorInformation error);
        void onCallDispatcherSuccess(CallDispatcherResponse response);
    }

    // Recherche de déclaration
    public interface OnSearchOldDeclarationListener {
        void onError(ErrorInformation error);
    }
}
