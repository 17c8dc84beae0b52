/*
 * Builds the input control for one action parameter described by a FieldDesc: a text box, a
 * spinner for Combo and RadioList, a NumberPicker for Digits and Counter, or a checkbox. The
 * constructor picks and inflates the control by field type, then looks up the required marker and
 * label in whatever was inflated. For required text and choice fields, listeners recolour the
 * marker as the value changes. isValid, getFieldData and getValueParam read the value back from
 * the control chosen at construction, switching on the same field type. A search action from the
 * keyboard submits the owning dialog.
 */
package com.c2s.formlib.core.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.c2s.formlib.model.items.Choice;
import com.c2s.formlib.model.items.ComboDesc;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.items.UseType;
import com.c2s.formlib.model.itemsdata.BoolFieldData;
import com.c2s.formlib.model.itemsdata.ChoiceFieldData;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.itemsdata.IntFieldData;
import com.c2s.formlib.model.itemsdata.StringFieldData;

import action.dialog.ActionDialogFragment;
import app.adapters.ComboAdapter;
import app.resources3.AnimRes;
import app.resources3.ColorRes;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;
import ui.AnimationUtils2;
import util.BooleanConverter;

public class FormFieldView extends LinearLayout {

    /**
     * Only the control matching the field type is assigned; the others stay null for the view's
     * lifetime.
     */
    private Spinner comboSpinner;
    private CheckBox checkBox;
    private EditText textInput;
    private TextView labelView;
    private NumberPicker counterPicker;
    /**
     * The dialog that owns this view; its submit is triggered from the keyboard's search action.
     */
    private ActionDialogFragment callback;
    private TextView requiredMarker;
    private FieldDesc fieldDesc;

    public FormFieldView(Context context, final FieldDesc fieldDesc, ActionDialogFragment callback) {
        super(context);
        this.callback = callback;
        this.fieldDesc = fieldDesc;

        setOrientation(LinearLayout.VERTICAL);

        View baseView = null;
        final LayoutInflater inflater = LayoutInflater.from(context);
        // A type outside the listed cases adds no control and leaves every input null.
        switch (fieldDesc.getFieldType()) {
            case Text:
                baseView = inflater.inflate(LayoutRes.TEXT_FIELD, this);
                textInput = baseView.findViewById(ResourceIds.TEXT_INPUT);
                // For Text, the label is shown as the input's hint, which is why the label view is
                // filled only for other types further down.
                String hint = fieldDesc.label;
                textInput.setId(AnimationUtils2.toViewId(fieldDesc.id));
                textInput.setHint(hint);
                if (!TextUtils.isEmpty(fieldDesc.defaultValue)) {
                    textInput.setText(fieldDesc.defaultValue);
                }
                // Only an explicit false hides the input; a null or unparsable value leaves it
                // visible. The marker and the layout around the input stay shown.
                Boolean visible = BooleanConverter.parseBooleanOrNull(fieldDesc.visible);
                if (visible != null && !visible) {
                    textInput.setVisibility(GONE);
                }

                textInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // The search key submits the dialog and consumes the event. Any other
                        // editor action returns false, so the default handling still runs.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            callback.submit();
                            return true;
                        }
                        return false;
                    }
                });

                textInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Runs after each edit of a required field: empty text turns the marker to
                        // the error colour, any text turns it back to normal. The marker is looked
                        // up after this switch, but it is assigned before any edit can fire this
                        // listener.
                        if (fieldDesc.mandatory == UseType.Required) {
                            if (TextUtils.isEmpty(s)) {
                                requiredMarker.setTextColor(getResources().getColor(ColorRes.ERROR));
                            } else {
                                requiredMarker.setTextColor(getResources().getColor(ColorRes.NORMAL));
                            }
                        }
                    }
                });

                break;
            case RadioList:
            case Combo:
                baseView = inflater.inflate(LayoutRes.COMBO_FIELD, this);
                comboSpinner = baseView.findViewById(ResourceIds.COMBO_SPINNER);
                ComboDesc desc = ((ComboDesc) fieldDesc);
                // The descriptor is completed before the adapter reads its choices.
                desc.ensurePostDeserialization();
                ComboAdapter spinnerAdapter = new ComboAdapter(context, desc, null);
                comboSpinner.setAdapter(spinnerAdapter);
                comboSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (fieldDesc.mandatory == UseType.Required) {
                            // A Choice with a non-empty label restores the normal colour, while an
                            // empty label or a null item shows the error colour. A non-null item
                            // that is not a Choice leaves the colour unchanged.
                            if (parent.getItemAtPosition(position) != null && parent.getItemAtPosition(position) instanceof Choice) {
                                if (!TextUtils.isEmpty(((Choice) parent.getItemAtPosition(position)).getLabel())) {
                                    requiredMarker.setTextColor(getResources().getColor(ColorRes.NORMAL));
                                } else {
                                    requiredMarker.setTextColor(getResources().getColor(ColorRes.ERROR));
                                }
                            } else if (parent.getItemAtPosition(position) == null) {
                                requiredMarker.setTextColor(getResources().getColor(ColorRes.ERROR));
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                break;

            case Digits:
            case Counter:
                // The picker is created in code, so this view has no required marker or label
                // view, and no range is set on the picker here.
                counterPicker = new NumberPicker(context);
                addView(counterPicker);
                break;

            case CheckBox:
                baseView = inflater.inflate(LayoutRes.CHECKBOX_FIELD, this);
                checkBox = baseView.findViewById(ResourceIds.CHECK_BOX);
                break;
        }

        // Looked up only after the switch, because the marker exists only in the inflated layouts.
        // With the bare picker it is null, hence the check.
        requiredMarker = findViewById(ResourceIds.REQUIRED_MARK);
        // The blank has the same length as " * ", so optional and required fields take equal
        // space. The bare NumberPicker of Digits and Counter has neither marker nor label.
        if (requiredMarker != null)
            requiredMarker.setText((fieldDesc.mandatory == UseType.Required) ? " * " : "   ");
        labelView = findViewById(ResourceIds.LABEL_TEXT);
        // The label view is filled only for non-Text types and only when the layout has one.
        if (fieldDesc.getFieldType() != ItemType.Text && labelView != null) {
            labelView.setText(fieldDesc.label);
        }
    }

    /**
     * Vérifie qu'un champ obligatoire a une valeur non vide
     *
     * @return false si le champ est obligatoire et que sa valeur est vide
     */
    public boolean isValid() {
        boolean result = true;
        if (fieldDesc.mandatory == UseType.Required) {
            Object value = getValueParam();
            if (fieldDesc.getFieldType() == ItemType.Text) {
                if (value == null || TextUtils.isEmpty((String) value)) {
                    result = false;
                }
            } else if (fieldDesc.getFieldType() == ItemType.Combo || fieldDesc.getFieldType() == ItemType.RadioList) {
                if (value == null) {
                    result = false;
                } else if (value instanceof Choice && TextUtils.isEmpty(((Choice) value).getLabel())) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * The listener counts down from 5 on each repeat. On the sixth repeat it reaches -1, and the
     * animation is cleared.
     */
    public void shake() {
        Animation shake = AnimationUtils.loadAnimation(getContext(), AnimRes.SHAKE);
        shake.setAnimationListener(new Animation.AnimationListener() {

            private int remaining = 5;

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                remaining--;
                if (remaining < 0) {
                    clearAnimation();
                }
            }
        });
        this.startAnimation(shake);
    }

    /**
     * Wraps the current value in the FieldData subtype that matches the field type, tagged with
     * the descriptor's id and label. Null text becomes "". A combo with nothing selected, or with
     * a selected item that is not a Choice, falls out of the switch and returns null.
     */
    public FieldData getFieldData() {
        ItemType type = fieldDesc.getFieldType();
        switch (type) {
            case Text:
                String value = textInput.getText() != null ? textInput.getText().toString() : "";
                return new StringFieldData(fieldDesc.id, fieldDesc.label, type, value);
            case RadioList:
            case Combo:
                Object item = comboSpinner.getSelectedItem();
                if (item != null && item instanceof Choice) {
                    return new ChoiceFieldData(fieldDesc.id, fieldDesc.label, type, (Choice) item);
                }
                break;
            case Digits:
            case Counter:
                return new IntFieldData(fieldDesc.id, fieldDesc.label, type, counterPicker.getValue());
            case CheckBox:
                return new BoolFieldData(fieldDesc.id, fieldDesc.label, type, checkBox.isChecked());
        }
        return null;
    }

    /**
     * Returns the raw value used by isValid: a String for Text, the selected item (possibly null
     * or not a Choice) for combos, and a Boolean for CheckBox. Digits and Counter are not handled
     * and give null.
     */
    public Object getValueParam() {
        Object value = null;
        switch (fieldDesc.getFieldType()) {
            case Text:
                value = this.textInput.getText().toString();
                break;
            case RadioList:
            case Combo:
                value = this.comboSpinner.getSelectedItem();
                break;
            case CheckBox:
                value = this.checkBox.isChecked();
                break;
        }
        return value;
    }

    /**
     * Returns the descriptor this view was built from.
     */
    public FieldDesc getmActionParam() {
        return fieldDesc;
    }
}
