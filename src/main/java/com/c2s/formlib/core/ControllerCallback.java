/*
 * Declares a hook that receives the form context once a form has loaded.
 */
package com.c2s.formlib.core;

public interface ControllerCallback {
    void onFormLoaded(FormContext formContext);
}
