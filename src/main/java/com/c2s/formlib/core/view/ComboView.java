/*
 * Renders a COMBO field as a Spinner backed by a ComboAdapter built from the field's ComboDesc,
 * and reports the chosen Choice to the evaluation core as an OperatorResult and a FillState. The
 * constructor ends with setReadOnly, which enables the spinner and, only in the editable case,
 * attaches the selection listener that notifies the field's updater and restyles the shown item.
 * Touches reach onTouch first: when the descriptor sets isPopup, releasing a tap opens a
 * PopupDialog whose listener is the ComboField, and the event is consumed.
 */
package com.c2s.formlib.core.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.adapters.ComboAdapter;
import app.form.field.BaseField;
import app.form.field.ComboField;
import app.form.field.FillState;
import app.crashlog.LoggerRegistry;
import app.resources3.AnimRes;
import app.resources3.ColorRes;
import app.resources3.DrawableRes;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;
import debug.DebugFlags;

import com.c2s.formlib.model.items.Choice;
import com.c2s.formlib.model.items.ComboDesc;
import com.c2s.formlib.model.items.compute.OperatorResult;

/**
 * Classe de rendu du type COMBO.
 * 
 */
public class ComboView extends BaseFieldView implements View.OnTouchListener {
	private Spinner spinner;
	/**
	 * Starts false, so the first onItemSelected callback only flips it to true and every later
	 * callback is handled as a real change.
	 */
	private boolean skipInitialSelection;

	/**
	 * Lets onTouch tell whether a dialog is already showing and lets dismissPopup close it;
	 * replaced by a new instance each time a popup opens.
	 */
	private PopupDialog popupFragment;

	public ComboView(Context context, BaseField field) {
		super(context, field);

		// On va tricher et recuperer directement le type de notre descriptor
		ComboDesc desc = (ComboDesc) field.getDesc();

		// on attache le rendu XML
		LayoutInflater.from(context).inflate(LayoutRes.combo, this);
		this.spinner = (Spinner) findViewById(ResourceIds.comboSpinner);

		applyDefaultLayout();

		initLabel(ResourceIds.comboLabel);
		initHelpIcon(ResourceIds.comboHelp);
		initRequiredIndicator(ResourceIds.comboRequired);
		initImportanceIcon(ResourceIds.comboImportance);

		// Create the desired LayoutAdapter
		ComboAdapter adapter = new ComboAdapter(context, desc, null);
		this.spinner.setAdapter(adapter);
		// Registered so that onTouch can send taps to the popup dialog instead of the spinner.
		this.spinner.setOnTouchListener(this);

		// Runs last, once the spinner and its adapter exist, because setReadOnly enables the
		// spinner and may attach the selection listener.
		setReadOnly(isEffectivelyReadOnly());

	}

	/**
	 * Called from setReadOnly(false); each call installs a new listener that replaces the previous
	 * one, while skipInitialSelection keeps its value.
	 */
	private void attachSelectionListener() {
		this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// La premiere selection (a l'initialisation) est ignoree
				if (skipInitialSelection) {

					// Each selection after the first clears the field's focus and notifies its
					// updater before the shown item is restyled.
					field.clearFocus();
					field.getUpdater().onValueChanged(true);

					// Child 0 of the spinner is the view showing the current item; when it is
					// absent only the notification above happens.
					LinearLayout layout = (LinearLayout) parent.getChildAt(0);
					if (layout != null) {
						TextView v = (TextView) layout.findViewById(ResourceIds.spinnerItemText);
						ImageView icon = (ImageView) layout.findViewById(ResourceIds.spinnerItemIcon);
						ComboDesc pDesc = (ComboDesc) field.getDesc();

						int iIdRes = -1;

						// A non-empty item text counts as a choice: its label is stored in the
						// adapter and the text turns bold in the selected color, while an empty
						// text clears the adapter's label.
						if (v != null && !TextUtils.isEmpty(v.getText().toString())) {

							((ComboAdapter) spinner.getAdapter()).setSelectedLabel(v.getText().toString());

							v.setTextColor(getResources().getColor(ColorRes.selectedText));
							v.setTypeface(null, Typeface.BOLD);
							// Without an icon view the text styling is kept and the icon step is
							// skipped.
							if (icon == null)
								return;

							// Checkbox lists show a checked box, other combos a green dot.
							if (pDesc.isCheckBoxList)
								iIdRes = DrawableRes.checkboxChecked; // Coche
							else
								iIdRes = DrawableRes.dotGreen; // rond vert

						}
						else {

							((ComboAdapter) spinner.getAdapter()).setSelectedLabel("");

							// Whether mandatory or not, an empty choice shows a red dot, or an
							// empty box for checkbox lists.
							if (pDesc.isMandatory) {
								if (icon == null)
									return;

								if (!pDesc.isCheckBoxList)
									iIdRes = DrawableRes.dotRed; // rond rouge
								else
									iIdRes = DrawableRes.checkboxEmpty; // case a cocher vide
							}
							else {
								if (icon == null)
									return;

								if (!pDesc.isCheckBoxList)
									iIdRes = DrawableRes.dotRed; // rond rouge
								else
									iIdRes = DrawableRes.checkboxEmpty; // case a cocher vide
							}
						}

						icon.setBackgroundResource(iIdRes);
					}

				}
				else {
					// Only arms the flag, so the initial selection never reaches the updater.
					skipInitialSelection = true;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

				if (DebugFlags.enabled) {
					LoggerRegistry.getLogger().logNotice(className, "onNothingSelected");
				}
				// Puts the shown item back to its unselected look: empty box or red dot, and black
				// text.
				LinearLayout layout = (LinearLayout) parent.getChildAt(0);
				if (layout != null) {

					ImageView icon = (ImageView) layout.findViewById(ResourceIds.spinnerItemIcon);
					ComboDesc pDesc = (ComboDesc) field.getDesc();
					int iIdRes = pDesc.isCheckBoxList
							? DrawableRes.checkboxEmpty
							: DrawableRes.dotRed;
					icon.setBackgroundResource(iIdRes);

					TextView v = (TextView) layout.findViewById(ResourceIds.spinnerItemText);
					if (v != null) {
						v.setTextColor(Color.BLACK);
					}
				}
			}
		});
	}

	/**
	 * Closes the last dialog opened by onTouch; does nothing before the first one.
	 */
	public void dismissPopup() {
		if (popupFragment != null) {
			popupFragment.dismiss();
		}
	}

	@Override
	public OperatorResult getOperatorResult() {

		// Null when nothing is selected; otherwise the selected Choice itself is the result,
		// tagged with type 11.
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
		return (Choice) this.spinner.getSelectedItem();
	}

	public String getSelectedLabel() {

		// An empty string, not null, stands for no selection; getSelectedValue follows the same
		// rule.
		Choice c = (Choice) this.spinner.getSelectedItem();
		if (c == null) {
			return "";
		}
		else {
			return c.getLabel();
		}
	}

	public String getSelectedValue() {
		Choice c = (Choice) this.spinner.getSelectedItem();
		if (c == null) {
			return "";
		}
		else {
			return c.getValue();
		}
	}

	@Override
	public void reset() {
		// Position 0 is selected only when the adapter has items, so an empty spinner is left as
		// it is.
		if (spinner.getCount() > 0) {
			this.spinner.setSelection(0);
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
		Choice c = (Choice) this.spinner.getSelectedItem();
		// A selected Choice whose isEmpty is true counts as Empty, the same as no selection.
		if (c == null || c.isEmpty()) {
			state = FillState.Empty;
		}
		else {
			state = FillState.Filled;
		}

		return state;
	}

	@Override
	public boolean onTouch(View v, MotionEvent motionEvent) {

		// While the open popup's isAdded() is true, the touch is left to the Spinner.
		if (popupFragment != null && popupFragment.isAdded()) {
			return false;
		}

		// Only the release of a tap can open the dialog; down and move events fall through to the
		// spinner.
		if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

			ComboDesc desc = (ComboDesc) field.getDesc();
			// Combos without isPopup keep the spinner's own dropdown.
			if (!desc.isPopup) {
				return false;
			}
			// A fresh dialog is built on each opening, titled with the field label, preselected
			// with the current item's label, and with the ComboField as its listener.
			popupFragment = new PopupDialog();
			popupFragment.setTitle(field.getDesc().label);
			popupFragment.setComboDesc(desc);
			popupFragment.setListener((ComboField) field);
			Choice c = (Choice) this.spinner.getSelectedItem();
			if (c != null) {
				popupFragment.setSelectedValue(c.getLabel());
			}

			// The context must be a FragmentActivity for this cast; the field's full id is the
			// fragment tag, and returning true consumes the event.
			popupFragment.show(((FragmentActivity) this.getContext()).getSupportFragmentManager(), field.getFullId());
			return true;
		}

		return false;
	}

	@Override
	public void validate() {

		spinner.requestFocus();

		Animation a = AnimationUtils.loadAnimation(getContext(), AnimRes.shake);
		a.setAnimationListener(new Animation.AnimationListener() {

			private int repeatsLeft = 5;

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// Post-decrement checks 5, 4, 3, 2, 1 and then 0, so the animation is cleared on
				// the sixth repeat callback, if the shake resource repeats that often.
				if (repeatsLeft-- <= 0) {
					spinner.clearAnimation();
				}
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		spinner.startAnimation(a);
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		// Read-only only disables the spinner; a selection listener attached earlier stays in
		// place.
		if (readOnly) {
			// Disable the Spinner
			spinner.setEnabled(false);
		}
		else {
			// Enabling the Spinner
			spinner.setEnabled(true);
			attachSelectionListener();
		}
	}

	public void setSelectedChoice(Choice selectedChoice) {

		// The counter is incremented before the comparison, so the first entry of listChoice
		// selects spinner position 1, the second position 2; a choice absent from the list leaves
		// the selection unchanged.
		int iSelectedIndex = 0;
		ComboDesc desc = (ComboDesc) field.getDesc();
		for (Choice choice : desc.listChoice) {
			iSelectedIndex++;
			if (choice.equals(selectedChoice)) {
				this.spinner.setSelection(iSelectedIndex);
				break;
			}
		}
	}

	public void setSelectedValueByIndex(int chosenIndex) {
		// The index goes straight to the spinner with no range check.
		this.spinner.setSelection(chosenIndex);
	}

}
