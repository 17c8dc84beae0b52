package com.c2s.formlib.core.view;

/**
 * Controller of a hierarchical list selection: a locked controller refuses selection changes, and
 * is told when the selection changed.
 */
public interface ListController {
    boolean isLocked();

    void onSelectionChanged();
}
