package com.c2s.formlib.core.view;

/**
 * Callback for status text updates and a separate completion signal.
 */
public interface StatusListener {
    void onStatusChanged(String status);

    void onCompleted();
}
