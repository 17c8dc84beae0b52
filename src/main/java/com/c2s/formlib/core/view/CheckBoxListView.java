/*
 * Builds a column of checkboxes from the descriptor's choice list, narrows them by a
 * case-insensitive substring from the search component, and reports the checked choices as a
 * ChoiceList. The constructor inflates the layout and, when choices exist, calls refreshChoices to
 * create the boxes, then setReadOnly, which binds the check listener only when the field is
 * editable. Later calls to refreshChoices, from applyFilter or state restore, only toggle
 * visibility. The checkBoxes list is the shared state that selection, fill state, reset and
 * validation read, so before the first build those methods see no boxes.
 */
package com.c2s.formlib.core.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.form.field.BaseField;
import app.form.field.ChoiceListField;
import app.form.field.FillState;
import app.resources3.AnimRes;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;

import com.c2s.formlib.model.items.CheckBoxListDesc;
import com.c2s.formlib.model.items.Choice;
import com.c2s.formlib.model.items.ChoiceList;
import com.c2s.formlib.model.items.compute.OperatorResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Renders a list of checkboxes based on a {@link CheckBoxListDesc} and exposes its values
 * as a {@link ChoiceList}.
 *
 * <p>The control supports local filtering of choices, resetting to a default value and
 * validation feedback through a shake animation.</p>
 */
public class CheckBoxListView extends BaseFieldView implements SearchableListener {

    /**
     * Static, so every instance shares it; it is passed to showDropdown on each refresh.
     */
    private static double    layoutWeight   = 1.2;
    /**
     * Boxes in descriptor order with null choices skipped; each box's tag is its Choice, which
     * getSelectedChoices and setSelectedChoices read back.
     */
    private List<CheckBox>   checkBoxes;
    /**
     * Stored lowercased; it is null until applyFilter or a restore sets it, and an empty value
     * means no filtering is applied.
     */
    private String           filterText;
    private ComponentSearch searchView;
    private ViewGroup        choicesContainer;

    /**
     * Initializes the view and optionally generates checkboxes for the configured choices.
     *
     * @param ctx the Android context used to inflate layouts and access resources.
     * @param f the checkbox-list field descriptor.
     */
    public CheckBoxListView(Context ctx, BaseField f) {
        super(ctx, f);
        LayoutInflater.from(ctx).inflate(LayoutRes.view_checkbox_list, this);
        applyDefaultLayout();
        initLabel(ResourceIds.checkbox_list_label);
        initHelpIcon(ResourceIds.checkbox_list_help);
        initRequiredIndicator(ResourceIds.checkbox_list_required);
        initImportanceIcon(ResourceIds.checkbox_list_importance);

        TextView emptyStateLabel = findViewById(ResourceIds.checkbox_list_empty);
        this.choicesContainer = findViewById(ResourceIds.checkbox_list_container);
        this.searchView = findViewById(ResourceIds.checkbox_list_search);
        // Registers this view as the search callback target, so typing and clearing reach
        // applyFilter and resetSearch.
        searchView.setComponentSearchable(this);
        searchView.setClearButtonShown(true);

        checkBoxes = new ArrayList<>();
        CheckBoxListDesc desc = (CheckBoxListDesc) f.getDescription();

        // With no choices, the empty-state label replaces both the list and the search field, and
        // no boxes are ever built here.
        if (desc.listChoice != null && !desc.listChoice.isEmpty()) {
            emptyStateLabel.setVisibility(View.GONE);
            choicesContainer.setVisibility(View.VISIBLE);

            if (desc.defaultValue != null) {
                ChoiceList.parse(desc.defaultValue);
            }
            // checkBoxes is still empty here, so this call takes the build branch.
            refreshChoices();
            // Must follow refreshChoices: setReadOnly only enables boxes and binds listeners on
            // boxes that already exist.
            setReadOnly(isEffectivelyReadOnly());
        } else {
            emptyStateLabel.setVisibility(View.VISIBLE);
            choicesContainer.setVisibility(View.GONE);
            searchView.setVisibility(View.GONE);
        }
    }


    /**
     * Creates the checkbox set from the current descriptor on first call, otherwise applies
     * the active search filter to the existing items.
     */
    private void refreshChoices() {
        // Create the checkboxes only once
        if (checkBoxes.isEmpty()) {
            CheckBoxListDesc desc = (CheckBoxListDesc) field.getDescription();
            // Ids count only non-null choices: [A, null, B] gives A id 0 and B id 1.
            int idCounter = 0;


            for (Choice choice : desc.listChoice) {

                if (choice == null) {
                    continue;
                }

                // Inflated without attaching so the returned root can be cast to CheckBox and then
                // added explicitly.
                CheckBox checkBox = (CheckBox) LayoutInflater.from(getContext()).inflate(LayoutRes.item_checkbox, choicesContainer, false);
                checkBox.setText(choice.getLabel());
                checkBox.setTag(choice);
                checkBox.setId(idCounter++);

                if (isEffectivelyReadOnly()) {
                    checkBox.setEnabled(false);
                }

                choicesContainer.addView(checkBox);
                checkBoxes.add(checkBox);

            }

        } else {
            // An empty filter leaves each box's current visibility untouched; resetSearch is what
            // shows them all again.
            if (!TextUtils.isEmpty(filterText)) {
                String val;
                for (CheckBox checkBox : checkBoxes) {
                    // filterText is already lowercased, so the match ignores case: filter "par"
                    // keeps "Paris" and hides "Lyon".
                    val = checkBox.getText() != null ? checkBox.getText().toString().toLowerCase() : "";
                    if (val.contains(filterText)) {
                        checkBox.setVisibility(View.VISIBLE);
                    } else {
                        checkBox.setVisibility(View.GONE);
                    }
                }
            }
        }


        // Runs after both branches, including the first build, when filterText is still null.
        showDropdown(filterText, searchView, layoutWeight);
    }

    /**
     * Binds a shared listener to every checkbox so selection changes immediately update the
     * field value.
     */
    private void bindCheckListeners() {
        // One listener serves every box: checked labels turn bold, unchecked ones normal, and the
        // field is marked modified. Once bound, programmatic setChecked calls from reset or
        // setSelectedChoices also trigger it.
        CompoundButton.OnCheckedChangeListener listener =
                (buttonView, isChecked) -> {
                    if (isChecked) {
                        buttonView.setTypeface(null, Typeface.BOLD);
                    } else {
                        buttonView.setTypeface(null, Typeface.NORMAL);
                    }
                    field.clearFocus();
                    ((ChoiceListField) field).getUpdater().setModified(true);
                };
        for (CheckBox checkBox : checkBoxes) {
            checkBox.setOnCheckedChangeListener(listener);
        }


    }

    @Override
    public void resetSearch() {
        // Clearing to empty means a later refreshChoices performs no filtering.
        filterText = "";
        for (CheckBox checkBox : checkBoxes) {
            checkBox.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public OperatorResult getOperatorResult() {
        // getSelectedChoices never returns null, so a result is produced even when nothing is
        // checked, holding an empty list.
        ChoiceList result = getSelectedChoices();
        if (result != null) {
            OperatorResult opR = new OperatorResult();
            opR.EvalResult = result;
            opR.EvalResultType = 9;
            return opR;
        }
        return null;
    }

    /**
     * Returns the currently selected choices.
     *
     * @return checked choices.
     */
    public ChoiceList getSelectedChoices() {
        // Order follows the boxes' descriptor order, not the order in which they were checked.
        ChoiceList values = new ChoiceList();
        for (CheckBox cb : checkBoxes) {
            if (cb.isChecked()) {
                values.add((Choice) cb.getTag());
            }
        }
        return values;
    }

    @Override
    public void reset() {
        CheckBoxListDesc desc = (CheckBoxListDesc) field.getDescription();
        // Matching is done against the label text, not the choice value, and ignores case: default
        // "paris" checks the box labelled "Paris". A missing default becomes "", which matches
        // only an empty label.
        String defaultValue = desc.defaultValue != null ? desc.defaultValue.toLowerCase() : "";
        for (CheckBox checkBox : checkBoxes) {
            checkBox.setChecked(false);
            String currentVal = ((String) checkBox.getText()).toLowerCase();
            if (currentVal.equals(defaultValue)) {
                checkBox.setChecked(true);
            }
        }
    }


    @Override
    public void applyFilter(String filter) {
        // Lowercased once here so refreshChoices can compare against lowercased labels; filter
        // must not be null.
        this.filterText = filter.toLowerCase();
        refreshChoices();
    }


    @Override
    public FillState getFillState() {
        // One checked box is enough to count as filled.
        for (CheckBox checkBox : checkBoxes) {
            if (checkBox.isChecked()) {
                return FillState.Filled;
            }
        }
        return FillState.Empty;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Check if state is a bundle (contains our custom data)
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Same key that onSaveInstanceState writes; a null or empty value means no filter was
            // active.
            String searchFilterText = bundle.getString("ACTIVE_FILTER", null);

            // The parent state is unwrapped from the bundle; a state that is not a Bundle is
            // ignored entirely, parent included.
            super.onRestoreInstanceState(bundle.getParcelable("superState"));
            if (!TextUtils.isEmpty(searchFilterText)) {
                filterText = searchFilterText;
                searchView.setFilterText(filterText);
                // The boxes already exist from the constructor, so this reapplies the restored
                // filter rather than building.
                refreshChoices();
            } else {
                searchView.setFilterText("");
            }
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The parent state is nested so restore can hand it back unchanged.
        bundle.putParcelable("superState", super.onSaveInstanceState());

        // Save search text
        bundle.putString("ACTIVE_FILTER", filterText);

        return bundle;
    }


    @Override
    public void validate() {

        // Focus moves to the list before the shake so the invalid field is brought to the user's
        // attention.
        choicesContainer.requestFocus();

        Animation shake = AnimationUtils.loadAnimation(getContext(),
                AnimRes.shake);
        shake.setAnimationListener(new Animation.AnimationListener() {

            // Fresh counter per validate call. With post-decrement, callbacks see 5, 4, 3, 2, 1
            // and pass; the sixth repeat sees 0 and clears the animation, provided the shake
            // resource repeats at all.
            private int remainingRepeats = 5;

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (remainingRepeats-- <= 0) {
                    choicesContainer.clearAnimation();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        choicesContainer.startAnimation(shake);
    }

    @Override
    public void setReadOnly(boolean isReadOnly) {
        // Only boxes that already exist are affected, so this must run after the first build.
        for (CheckBox checkBox : checkBoxes) {
            checkBox.setEnabled(!isReadOnly);
        }
        // Listeners are bound only when editable; switching to read-only disables the boxes but
        // leaves any listener bound earlier.
        if (!isReadOnly) {
            bindCheckListeners();
        }
    }

    /**
     * Matches boxes by choice value, not by object or label: selecting values {1, 3} checks the
     * boxes whose choice values are 1 and 3 and unchecks every other. A null list leaves all boxes
     * as they are.
     */
    public void setSelectedChoices(ChoiceList selectedValues) {
        if (selectedValues != null) {
            // Used as a set of selected values for constant-time lookup per box.
            HashMap<Object, Boolean> selectedMap = new HashMap<>();
            for (Choice choice : selectedValues) {
                selectedMap.put(choice.getChoiceValue(), Boolean.TRUE);
            }

            for (CheckBox checkBox : checkBoxes) {
                Choice tag = (Choice) checkBox.getTag();
                checkBox.setChecked(selectedMap.containsKey(tag.getChoiceValue()));
            }
        }
    }
}
