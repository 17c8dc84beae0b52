/*
 * Callback that receives a changed value as an untyped Object.
 */
package com.c2s.formlib.core.view;

public interface ValueListener {
    void onValueChanged(Object value);
}
