/*
 * Renders a COUNTER field as a NumberPicker, laid out vertically or horizontally as the descriptor
 * says, and reports its integer to the evaluation core. An empty value is an extra picker position
 * one above the descriptor's max: format draws it as a blank, and getValue turns it into null,
 * which getFillState and getOperatorResult treat as not filled. Saving and restoring keep the raw
 * picker position in a Bundle beside the superclass state.
 */
package com.c2s.formlib.core.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.widget.NumberPicker;

import app.crashlog.CrashLogger;
import app.form.field.BaseField;
import app.form.field.FillState;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;

import com.c2s.formlib.model.items.CounterDesc;
import com.c2s.formlib.model.items.compute.OperatorResult;

/**
 * Classe de rendu du type COUNTER.
 * 
 */
public class CounterView extends BaseFieldView implements NumberPicker.Formatter {
	private NumberPicker picker;
	/**
	 * Equal to desc.max + 1; for example min -3 and max 10 give a picker range of 0 to 11, where
	 * 11 means empty.
	 */
	private int emptyValue;

	@SuppressLint("ClickableViewAccessibility")
	public CounterView(Context context, BaseField field) {
		super(context, field);

		// On va tricher et recuperer directement le type de notre descriptor
		CounterDesc desc = (CounterDesc) field.getDesc();

		// on attache le rendu XML
		LayoutInflater.from(context).inflate((desc.isVertical) ? LayoutRes.counterVertical : LayoutRes.counterHorizontal, this);

		applyDefaultLayout();

		this.picker = (NumberPicker) findViewById(ResourceIds.counterPicker);

		this.initLabel(ResourceIds.counterLabel);
		this.initHelpIcon(ResourceIds.counterHelp);
		this.initRequiredIndicator(ResourceIds.requiredIndicator);
		this.initImportanceIcon(ResourceIds.counterImportance);

		// Astuce pour proposer une valeur "null" : max + 1
		this.emptyValue = desc.max + 1;
		this.picker.setMaxValue(emptyValue);
		// Negative minimums are raised to 0.
		this.picker.setMinValue(((desc.min < 0) ? 0 : desc.min));

		this.picker.setFormatter(this);

		setReadOnly(isEffectivelyReadOnly());
	}

	/**
	 * Installed only by setReadOnly(false); each value change clears focus and notifies the
	 * updater with false.
	 */
	private void attachValueListener() {
		this.picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				field.clearFocus();
				field.getUpdater().onValueChanged(false);
			}
		});
	}

	@Override
	public String format(int value) {
		// The picker calls this for every value it draws, so each redraw logs one notice per drawn
		// value.
		CrashLogger.getInstance().logNotice(className, String.format("format pour %1$d", value));
		// Remplacement de l’affichage de la valeur vide par un blanc
		if (value == emptyValue) {
			return " ";
		}
		else {
			return String.valueOf(value);
		}
	}

	@Override
	public OperatorResult getOperatorResult() {
		OperatorResult or = null;
		Integer i = getValue();
		// The empty position gives no result; any other value is wrapped as an Integer with type
		// 0.
		if (i == null) {
			return null;
		}
		try {
			or = new OperatorResult();
			or.EvalResult = i;
			or.EvalResultType = 0;
		} catch (Exception e) {

		}
		return or;
	}

	public Integer getValue() {
		int res = this.picker.getValue();
		if (res == emptyValue) {
			return null;
		}
		else {
			return res;
		}
	}

	/**
	 * Informe le noyau d’evalaution si la valeur est renseignee.
	 * 
	 * @return le type de status de saisie.
	 */
	@Override
	public FillState getFillState() {
		FillState state;
		if (getValue() == null) {
			state = FillState.Empty;
		}
		else {
			state = FillState.Filled;
		}

		return state;
	}

	/**
	 * Restaure la valeur sélectionnée.
	 */
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			// The key must match onSaveInstanceState, and a missing key reads as 0; the picker is
			// set before the unwrapped superState goes to super.
			picker.setValue(bundle.getInt("numberPickerValue"));
			state = bundle.getParcelable("superState");
		}
		super.onRestoreInstanceState(state);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		Parcelable superState = super.onSaveInstanceState();
		bundle.putParcelable("superState", superState);
		// The raw position is stored, so the empty position comes back as max + 1.
		bundle.putInt("numberPickerValue", picker.getValue());

		return bundle;
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		// Read-only only disables the picker; a value listener attached earlier stays in place.
		if (readOnly) {
			this.picker.setEnabled(false);
		}
		else {
			this.picker.setEnabled(true);
			attachValueListener();
		}
	}

	public void setValue(Integer selectedValue) {
		// Null selects the empty position; any other value goes straight to the picker.
		if (selectedValue != null) {
		this.picker.setValue(selectedValue);
		} else {
			this.picker.setValue(emptyValue);
		}
	}

}
