/*
 * Contract for a field container: attach, visit, set, clear, refresh.
 */
package com.c2s.formlib.core.view;

import android.view.ViewGroup;

public interface FieldContainer {
    void addTo(ViewGroup parent);
    boolean accept(ValueListener visitor);
    void setValue(Object value);
    void clear();
    void refresh();
}
