package com.c2s.formlib.core.view;

/**
 * Callback of the search box: filter text applied, and search reset.
 */
public interface SearchableListener {
    void applyFilter(String filter);

    void resetSearch();
}
