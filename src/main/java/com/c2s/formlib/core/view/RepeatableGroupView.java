/*
 * Container view for a group whose rows can be added and removed. The add and remove buttons
 * change the rows of the RepeatableGroupField, and the collapse button shows or hides the rows in
 * getGroupView. Two flags track expansion: collapsedState is saved and restored with the view, and
 * collapsed is what the collapse button toggles. updateButtonStates dims the controls when the
 * view is read-only or at the row limit. refreshRows renumbers the rows, and onBindComplete
 * expands the group.
 */
package com.c2s.formlib.core.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import notify.ErrorNotifier;
import com.c2s.formlib.model.items.ImportanceLevel;
import com.c2s.formlib.model.items.RepeatableGroupDesc;
import com.c2s.formlib.model.services.IHostEventsFormManager;
import app.form.field.BaseField;
import app.form.field.FormUnit;
import app.form.field.RepeatableGroupField;
import app.form.field.TextInputField;
import app.resources3.DrawableRes;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;
import app.resources3.StringRes;

import java.util.List;

/**
 * Vue Groupe Item
 */
public class RepeatableGroupView extends ContainerView implements View.OnClickListener {
    /**
     * The same object as field, cast once so the row operations can be called directly.
     */
    private RepeatableGroupField groupController;
    private RepeatableGroupDesc groupDesc;
    private ImageView addButton;
    private Resources resources;
    private ImageView removeButton;
    private ImageView collapseButton;
    private LinearLayout contentLayout;
    private TextView rowCountText;
    private ConstraintLayout rootLayout;

    /**
     * Only setExpanded updates this flag, and a tap on the collapse button passes it straight
     * back, so a tap expands when it is true and collapses when it is false.
     */
    private boolean collapsed = true;
    private static final int UNDEFINED = -1;
    private static final int COLLAPSED = 0;
    private static final int EXPANDED = 1;
    /**
     * Saved and restored with the view; it is set to COLLAPSED by collapse and to EXPANDED by
     * setExpanded(true).
     */
    private int collapsedState = UNDEFINED;
    private LinearLayout headerLayout;

    public RepeatableGroupView(Context context, BaseField item) {
        super(context, item);

        ImportanceLevel hl = field.getDescriptor().importance;
        LayoutInflater.from(context).inflate(LayoutRes.repeatable_group_view, this);
        resources = getResources();

        bindViews();

        headerLayout = (LinearLayout) findViewById(ResourceIds.repeatable_group_header);

        groupDesc = (RepeatableGroupDesc) getDescriptor();
        groupController = (RepeatableGroupField) field;

        rootLayout = (ConstraintLayout) findViewById(ResourceIds.repeatable_group_root);
        contentLayout = (LinearLayout) findViewById(ResourceIds.repeatable_group_content);

        rowCountText = (TextView) findViewById(ResourceIds.repeatable_group_row_count);
        addButton = (ImageView) findViewById(ResourceIds.repeatable_group_add_button);
        removeButton = (ImageView) findViewById(ResourceIds.repeatable_group_remove_button);
        addButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);

        collapseButton = (ImageView) findViewById(ResourceIds.repeatable_group_collapse_button);
        // Only a collapsable group listens to taps on the collapse button.
        if (groupDesc.isCollapsable) {
            collapseButton.setContentDescription("closed");
            collapseButton.setOnClickListener(this);
        }

        applyDefaultLayout();

        initLabel(ResourceIds.repeatable_group_label);
        initHelpIcon(ResourceIds.repeatable_group_help);
        initRequiredIndicator(ResourceIds.required_indicator);
        initImportanceIcon(ResourceIds.repeatable_group_importance);

        if(groupDesc.isCollapsable) {
            // A newly built view still holds UNDEFINED here, so a collapsable group starts
            // collapsed; a group that cannot collapse starts expanded.
            if (collapsedState == UNDEFINED || collapsedState == COLLAPSED) {
                collapse();
            } else {
                setExpanded(true);
            }
        }
        else {
            setExpanded(true);
        }

        updateButtonStates();
    }

    /**
     * Swaps the icon, hides the rows and records COLLAPSED; the collapsed flag is left to
     * setExpanded.
     */
    private void collapse() {
        collapseButton.setImageDrawable(ResourcesCompat.getDrawable(this.resources, DrawableRes.ic_group_collapsed, null));
        collapseButton.setContentDescription("closed");
        setViewGroupVisibility(GONE);
        collapsedState = COLLAPSED;
    }

    private void setExpanded(boolean expanded) {
        if (expanded) {
            collapseButton.setImageDrawable(ResourcesCompat.getDrawable(resources,DrawableRes.ic_group_expanded, null));
            collapseButton.setContentDescription("opened");
            setViewGroupVisibility(VISIBLE);
            collapsedState = EXPANDED;
        } else {
            collapse();
        }
        // Kept opposite to the argument so that the next tap on the collapse button reverses this
        // call.
        collapsed = !expanded;
    }

    private void focusLastRow() {
        // With no rows the index is -1, and getChildAt returns null, so nothing gets focus.
        View child = getGroupView().getChildAt(getGroupView().getChildCount() - 1);
        if (child != null) {
            child.setFocusable(true);
            child.requestFocus();
        }
    }

    @Override
    public void onBindComplete() {
        // Expands whatever the collapsable setting or the restored state.
        setExpanded(true);
    }

    public void updateButtonStates() {

            // The limit test uses equality: with maxRow 3, the controls are dimmed at exactly 3
            // rows. Add, remove and the row count are all dimmed together.
            if (isEffectivelyReadOnly() || groupController.getRowCount() == groupDesc.maxRow) {
                addButton.setAlpha(0.5F);
                removeButton.setAlpha(0.5F);
                rowCountText.setAlpha(0.5F);
            }
            else {
                addButton.setAlpha(1F);
                removeButton.setAlpha(1F);
                rowCountText.setAlpha(1F);
            }

    }

    /**
     * After a row was removed: the rows are numbered again and the buttons follow the row count.
     */
    public void refreshRows() {
        for (int i = 0; i < getGroupView().getChildCount(); i++) {
            // Only RepeatableRowView children are renumbered; any other child view is skipped.
            if (getGroupView().getChildAt(i) instanceof RepeatableRowView) {
                ((RepeatableRowView) getGroupView().getChildAt(i)).refreshRowNumber();
            }
        }
        updateButtonStates();
    }

    public void initRows() {
        // Adds nbRowOnInit rows only when the descriptor exists and the count is positive.
        if (groupDesc != null && groupDesc.nbRowOnInit > 0)  {
            ((RepeatableGroupField) field).addNewRows(groupDesc.nbRowOnInit, null, false);

        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ResourceIds.repeatable_group_remove_button) {
            // Removes the last row.
            List<FormUnit> rows = groupController.getChildren();
            // Nothing is removed when the view is read-only, when there are no rows, or when the
            // last child is not a TextInputField.
            if (!isEffectivelyReadOnly() && !rows.isEmpty() && rows.get(rows.size() - 1) instanceof TextInputField) {
                groupController.deleteRow((TextInputField) rows.get(rows.size() - 1));
            }
        }
        else if (viewId == ResourceIds.repeatable_group_add_button) {
            if (!isEffectivelyReadOnly()) {
                // Below maxRow one row is added, the buttons are updated, the new row gets focus
                // and FORM_ADD_RECORD is fired. At the limit an error is shown instead. For
                // example, with maxRow 3 and 3 rows, no row is added and the error appears.
                if (groupController.getRowCount() < groupDesc.maxRow) {
                    groupController.addNewRows(1, null, false);
                    updateButtonStates();
                    focusLastRow();
                    groupController.fireEvent(IHostEventsFormManager.FORM_ADD_RECORD);
                } else {
                    ErrorNotifier.showError(getContext(), "RepeatableGroup",
                            getContext().getResources().getString(StringRes.repeatable_group_max_rows_reached));
                }
                // Reached whether a row was added or not, so any tap on add in an editable view
                // expands the group.
                setExpanded(true);
            }
        }
        else if (viewId == ResourceIds.repeatable_group_collapse_button) {
            setExpanded(collapsed);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // getInt returns 0, which is COLLAPSED, when the key is missing. Any value other than
            // EXPANDED, UNDEFINED included, collapses the group.
            collapsedState = bundle.getInt("collapsedState");
            if (collapsedState == EXPANDED) {
                setExpanded(true);
            } else {
                setExpanded(false);
            }
            state = bundle.getParcelable("superState");
        }
        // State that is not a Bundle goes straight to the superclass.
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The superclass state is nested under "superState", which is the key
        // onRestoreInstanceState reads back.
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putInt("collapsedState", collapsedState);
        return bundle;
    }
}
