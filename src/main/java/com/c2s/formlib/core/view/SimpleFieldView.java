/*
 * Shows a field with only a label and no special editor: the constructor inflates the simple
 * layout, applies the default layout and binds the label view.
 */
package com.c2s.formlib.core.view;

import android.content.Context;
import android.view.LayoutInflater;

import app.form.field.BaseField;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;

/**
 * Vue pour les field simple sans edition specialisee
 */
public class SimpleFieldView extends BaseFieldView {

    public SimpleFieldView(Context context, BaseField item) {
        super(context, item);
        LayoutInflater.from(context).inflate(LayoutRes.simple_field_view, this);

        applyDefaultLayout();
        initLabel(ResourceIds.simple_field_label);
    }
}
