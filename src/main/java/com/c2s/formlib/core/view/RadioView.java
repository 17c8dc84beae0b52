/*
 * Renders a RADIO_LIST field as a FlowRadioGroup with one RadioButton per non-null choice, plus a
 * search box that hides buttons whose label does not contain the typed text. populateOrFilter
 * builds the buttons on its first call and only filters on later calls; buttons get ids 1, 2, 3 in
 * list order, which is why selecting by index or by value checks index + 1. The Choice tagged on
 * the checked button feeds getOperatorResult, the label and value getters and getFillState, and
 * the filter text survives a save and restore of state.
 */
package com.c2s.formlib.core.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.form.field.BaseField;
import app.form.field.ChoiceField;
import app.form.field.FillState;
import app.resources3.AnimRes;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;

import com.c2s.formlib.model.items.Choice;
import com.c2s.formlib.model.items.ChoiceList;
import com.c2s.formlib.model.items.ImportanceLevel;
import com.c2s.formlib.model.items.RadioListDesc;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.c2s.formlib.widget.FlowRadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe de rendu du type RADIO_LIST.
 *
 *
 */
public class RadioView extends BaseFieldView implements SearchableListener {
	/**
	 * Bundle key under which the filter text is saved.
	 */
	private final static String ACTIVE_FILTER = "ACTIVE_FILTER";
	private TextView emptyLabel;
	/**
	 * Filled once by populateOrFilter and never rebuilt; it stays empty when the descriptor has no
	 * choices, so the getters then return null or an empty string.
	 */
	private List<RadioButton> radioButtons;
	private FlowRadioGroup radioGroup;
	/**
	 * Stored in lowercase by applyFilter; null until a filter is applied or restored.
	 */
	private String filterText;
	private ComponentSearch searchView;
	/**
	 * Passed unchanged to showDropdown together with the filter text.
	 */
	private static double matchRatio = 1.2;

	public RadioView(Context context, BaseField field) {
		super(context, field);
		ImportanceLevel importanceLevel = this.field.getDesc().importance;


		LayoutInflater.from(context).inflate(LayoutRes.radioList, this);

		applyDefaultLayout();

		initLabel(ResourceIds.radioLabel);
		initHelpIcon(ResourceIds.radioHelp);
		initRequiredIndicator(ResourceIds.requiredIndicator);
		initImportanceIcon(ResourceIds.radioImportance);

		this.radioGroup = (FlowRadioGroup) findViewById(ResourceIds.radioGroup);
		emptyLabel = (TextView) findViewById(ResourceIds.radioEmptyLabel);

		this.searchView = (ComponentSearch) findViewById(ResourceIds.radioSearch);
		searchView.setComponentSearchable(this);
		searchView.setClearButtonShown(true);

		radioGroup.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

		this.radioButtons = new ArrayList<>();

		ArrayList<Choice> listChoice =  ((RadioListDesc) field.getDesc()).listChoice;
		// With no choices the empty label takes the group's place and no buttons are built.
		if(listChoice != null && listChoice.size() != 0) {
			emptyLabel.setVisibility(View.GONE);
			radioGroup.setVisibility(VISIBLE);

			populateOrFilter();
		} else {
			emptyLabel.setVisibility(View.VISIBLE);
			radioGroup.setVisibility(View.GONE);
		}

		// The default is checked before setReadOnly attaches the check listener, so this selection
		// does not reach the updater.
		if(!TextUtils.isEmpty(this.field.getDesc().defaultValue)){
			setSelectedValue(this.field.getDesc().defaultValue);
		}

		setReadOnly(isEffectivelyReadOnly());
	}

	private void populateOrFilter() {

		// Initialise le RadioButtonGroup sur la première utilisation
		if (radioButtons.isEmpty()) {
			// New buttons start enabled or disabled to match the current read-only state.
			boolean isEnabled = !isEffectivelyReadOnly();

			int id = 0;

			for (Choice choice : ((RadioListDesc) field.getDesc()).listChoice) {
				if (choice == null) {
					continue;
				}
				RadioButton radioButton = (RadioButton) LayoutInflater.from(getContext()).inflate(LayoutRes.radioButton, this.radioGroup, false);
				radioButton.setText(choice.getLabel());
				radioButton.setTag(choice);
				// The counter advances only for non-null choices, so ids are 1-based positions
				// among the non-null entries.
				radioButton.setId(++id);
				radioButton.setEnabled(isEnabled);
				radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
						// The checked button is drawn bold and the others normal.
						compoundButton.setTypeface(null, checked ? Typeface.BOLD : Typeface.NORMAL);
					}
				});

				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(getContext(), null);

				params.setMargins(10, 3, 10, 10);

				radioButton.setLayoutParams(params);
				this.radioGroup.addView(radioButton);
				radioButtons.add(radioButton);
			}
		} else {
			// An empty filter leaves visibility as it is; resetSearch is what shows every button
			// again.
			if (!TextUtils.isEmpty(filterText)) {
				for (RadioButton rb : radioButtons) {

					String lowerCaseItem = rb.getText() != null ? rb.getText().toString().toLowerCase() : "";

					// Label and filter are both lowercase, so matching ignores case: filter ab
					// keeps Abc and xAB and hides Ba.
					if (lowerCaseItem.contains(filterText)) {
						rb.setVisibility(View.VISIBLE);

					} else {
						rb.setVisibility(View.GONE);
					}
				}
			}
		}

		showDropdown(filterText, searchView, matchRatio);
	}

	/**
	 * Installed only by setReadOnly(false); every check change clears focus and notifies the
	 * updater with true.
	 */
	private void attachCheckListener() {

		this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				field.clearFocus();
				((ChoiceField) field).getUpdater().onValueChanged(true);
			}
		});
	}

	/**
	 * Supprime le filtre et reaffiche tous les boutons.
	 *
	 */
	@Override
	public void resetSearch() {
		// Clears the stored filter too, so a later save records it as empty.
		filterText = "";
		for (RadioButton rb : radioButtons) {

			rb.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public OperatorResult getOperatorResult() {
		OperatorResult or = null;
		Choice c = getSelectedChoice();
		if (c != null) {
			or = new OperatorResult();
			or.EvalResult = c;
			or.EvalResultType = 11;
		}
		return or;
	}


	public Choice getSelectedChoice() {
		// The first checked button wins; null when none is checked.
		Choice res = null;
		for (RadioButton radioButton : radioButtons) {
			if (radioButton.isChecked()) {
				res = (Choice) radioButton.getTag();
				break;
			}
		}
		return res;
	}

	public String getSelectedLabel() {
		for (RadioButton radioButton : radioButtons) {
			if (radioButton.isChecked()) {
				Choice choice = (Choice) radioButton.getTag();
				// A checked button without a Choice tag is skipped and the search goes on.
				if (choice == null) {
					continue;
				}

				return choice.getLabel();
			}
		}
		return "";
	}

	public String getSelectedValue() {
		for (RadioButton radioButton : radioButtons) {
			if (radioButton.isChecked()) {
				Choice choice = (Choice) radioButton.getTag();
				return choice.getValue();
			}
		}
		return "";
	}

	@Override
	public void reset() {
		// Clearing goes through the group, so an attached check listener hears of it too; the base
		// reset runs afterwards.
		this.radioGroup.clearCheck();
		super.reset();
	}

	@Override
	public void applyFilter(String text)
	{
		//Recalcul de ce qui est affiche/masque
		filterText = text.toLowerCase();
		populateOrFilter();
	}


	@Override
	public FillState getFillState() {
		// Filled as soon as any button is checked, even one hidden by the filter.
		FillState fillState = FillState.Empty;
		for (RadioButton radioButton : radioButtons) {
			if (radioButton.isChecked()) {
				fillState = FillState.Filled;
				break;
			}
		}
		return fillState;
	}

	/**
	 * Restaure le filtre.
	 */
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			String xxFilterText = bundle.getString(ACTIVE_FILTER, null);
			// A non-empty saved filter is applied again, and since the constructor already built
			// the buttons when the list has choices, populateOrFilter takes its filtering branch;
			// otherwise the search box is cleared.
			if (!TextUtils.isEmpty(xxFilterText)) {
				filterText = xxFilterText;
				searchView.setFilterText(xxFilterText);

				populateOrFilter();
			} else {
				searchView.setFilterText("");
			}
			state = bundle.getParcelable("superState");
		}
		super.onRestoreInstanceState(state);
	}

	@Override
	public Parcelable onSaveInstanceState() {

		Bundle bundle = new Bundle();

		Parcelable parcelable = super.onSaveInstanceState();
		bundle.putParcelable("superState", parcelable);

		// Can store null when no filter was ever set; restoring treats null like an empty filter.
		bundle.putString(ACTIVE_FILTER, filterText);

		return bundle;
	}

	@Override
	public void validate() {

		radioGroup.requestFocus();

		Animation a = AnimationUtils.loadAnimation(getContext(), AnimRes.shake);
		a.setAnimationListener(new Animation.AnimationListener() {

			private int repeatsLeft = 5;

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// Same countdown as in ComboView: the group's animation is cleared on the sixth
				// repeat callback.
				if (repeatsLeft-- <= 0) {
					radioGroup.clearAnimation();
				}
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		radioGroup.startAnimation(a);
	}

	@Override
	public void setReadOnly(boolean readOnly) {

		// Existing buttons follow the flag; buttons built later take their state from
		// isEffectivelyReadOnly.
		for(RadioButton rb : radioButtons){
			rb.setEnabled(!readOnly);
		}

		if (!readOnly) {
			attachCheckListener();
		}
	}

	public void setSelectedValue(Choice selectedValue) {

		ChoiceList c = ((RadioListDesc) field.getDesc()).listChoice;
		if (c != null) {
			// Maps the choice to its list index and checks id index + 1, so index 0 checks the
			// button with id 1.
			int index = c.getIndexByValue(selectedValue);

			radioGroup.check(index + 1);
		}
	}

	public void setSelectedValue(String selectedValue) {

		// recherche de l'index a partir de la value
		ChoiceList c = ((RadioListDesc) field.getDesc()).listChoice;
		if (c != null) {
			int index = c.getIndexByValue(selectedValue);

			radioGroup.check(index + 1);
		}
	}

	public void setSelectedValueByIndex(int chosenIndex) {

		// Clearing first means an out-of-range index, such as -1 or the button count, leaves
		// nothing checked; index 2 checks id 3, the third button.
		this.radioGroup.clearCheck();

		if ((chosenIndex >= 0) && (chosenIndex < radioButtons.size())) {
			this.radioGroup.check(chosenIndex + 1);
		}

	}

}
