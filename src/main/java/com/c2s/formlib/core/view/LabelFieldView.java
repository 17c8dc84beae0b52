/*
 * Shows a field's label text only: it inflates its own layout, hides the required indicator and
 * wires the label, help and importance icons.
 */
package com.c2s.formlib.core.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.form.field.BaseField;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;

public class LabelFieldView extends BaseFieldView {

	public LabelFieldView(Context context, BaseField field) {
		super(context, field);
		LayoutInflater.from(context).inflate(LayoutRes.LABEL_FIELD, this);
		// Set directly instead of through initRequiredIndicator, so no "*" or colour is applied
		// before it is hidden.
		this.requiredIndicator = findViewById(ResourceIds.label_field_required);
		this.requiredIndicator.setVisibility(View.GONE);
		initLabel(ResourceIds.label_field_label);
		initHelpIcon(ResourceIds.label_field_help);
		initImportanceIcon(ResourceIds.label_field_importance);
		applyDefaultLayout();
	}

	public void setText(String value) {
		labelView.setText(value);
	}

}
