/*
 * Gives access to the component that routes activity results to registered fields.
 */
package com.c2s.formlib.model;

public interface IFormFragmentFinder {
    IActivityItemManagerDispatchResult getFormFragment();
}
