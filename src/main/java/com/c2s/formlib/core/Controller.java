/*
 * Declares a hook taking the form context and the id of an item whose value changed.
 */
package com.c2s.formlib.core;

public interface Controller {
    void onValueChanged(FormContext formContext, String itemId);
}
