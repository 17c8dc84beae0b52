/*
 * Operations every form field item exposes: refresh, validation, computed result, fill state,
 * visibility, reset, read-only.
 */
package com.c2s.formlib.core.view;

import app.form.field.FillState;
import com.c2s.formlib.model.items.compute.OperatorResult;

public interface FormFieldItem {

    void refresh();

    void validate();

    OperatorResult getOperatorResult();

    FillState getFillState();

    void setVisibility(int visibility);

    Boolean getVisible();

    void reset();

    void setReadOnly(boolean readOnly);
}
