/*
 * Shows a text value in an EditText that the constructor disables, so the text changes only
 * through setText and reset. getFillState reports Filled as soon as the text holds at least one
 * character, and Empty otherwise.
 */
package com.c2s.formlib.core.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import app.form.field.BaseField;
import app.form.field.FillState;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;

/**
 * Classe de rendu du type TextField.
 * 
 */
public class TextFieldView extends BaseFieldView implements View.OnClickListener {
	private EditText textField;

	@SuppressLint("ClickableViewAccessibility")
	public TextFieldView(Context context, BaseField field) {
		super(context, field);

		LayoutInflater.from(context).inflate(LayoutRes.textField, this);

		applyDefaultLayout();

		this.initLabel(ResourceIds.textLabel);
		this.initHelpIcon(ResourceIds.textHelp);
		this.initRequiredIndicator(ResourceIds.textRequired);
		this.initImportanceIcon(ResourceIds.textImportance);

		this.textField = (EditText) findViewById(ResourceIds.textInput);
		this.textField.setEnabled(false);
	}

	public String getText() {
		return this.textField.getText().toString();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void reset() {
		// Empty text, so getFillState then reports Empty.
		this.textField.setText("");
	}

	/**
	 * Informe le noyau d'evaluation si la valeur est renseignee.
	 * 
	 * @return le type de status de saisie.
	 */
	@Override
	public FillState getFillState() {
		FillState state;
		if (this.textField.getText().length() > 0) {
			state = FillState.Filled;
		}
		else {
			state = FillState.Empty;
		}

		return state;
	}

	public void setText(String text) {
		this.textField.setText(text);
	}
}
