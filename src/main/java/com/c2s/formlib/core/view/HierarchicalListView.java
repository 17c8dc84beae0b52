/*
 * Shows a hierarchical choice field in one of two layouts, chosen by the descriptor's isPopup
 * flag: a text label that opens a ListDialogFragment, or an inline ComponentHierarchicalList with
 * a ComponentSearch filter box. The view reads and changes the selection through the
 * HierarchicalListField model, and refreshLabel writes that selection or a hint into the label. In
 * popup mode the dialog gets the model as its listener, and closeDialog copies the dialog's result
 * back into the model. The filter text, whether the search box is shown and the current parent
 * node are carried across restarts in the saved-state Bundle.
 */
package com.c2s.formlib.core.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.form.field.BaseField;
import app.form.field.ChoiceTreeNode;
import app.form.field.FillState;
import app.form.field.HierarchicalListField;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;
import app.resources3.StringRes;

import com.c2s.formlib.model.items.Choice;
import com.c2s.formlib.model.items.ChoiceList;
import com.c2s.formlib.model.items.HierarchicalListDesc;
import com.c2s.formlib.model.items.compute.OperatorResult;

import java.util.List;

public class HierarchicalListView extends BaseFieldView implements View.OnClickListener, SearchableListener {
    private HierarchicalListField listModel;
    private HierarchicalListDesc listDesc;
    private TextView label;
    private ListDialogFragment searchDialog;
    /**
     * Lowercased copy of the last filter text, saved and restored with the view state.
     */
    private String filterText;
    /**
     * Whether the search box is shown; restoring state uses it to reopen the box.
     */
    private boolean showFilter;
    /**
     * hierarchicalList and searchView are set only for the inline layout and stay null in popup
     * mode.
     */
    private ComponentHierarchicalList hierarchicalList;
    private ComponentSearch searchView;

    public HierarchicalListView(Context context, BaseField field) {
        super(context, field);

        listModel = (HierarchicalListField) this.field;
        listDesc = (HierarchicalListDesc) listModel.getFieldDesc();

        boolean popup = listDesc.isPopup;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (popup) {
            inflater.inflate(LayoutRes.view_hierarchical_list_popup, this);
            label = findViewById(ResourceIds.hierarchical_list_popup_value);
            label.setFocusable(false);
        }
        else {
            inflater.inflate(LayoutRes.view_hierarchical_list, this);
            hierarchicalList = findViewById(ResourceIds.hierarchical_list_component);
            searchView = findViewById(ResourceIds.hierarchical_list_search);
            hierarchicalList.setHierarchicalList((HierarchicalListField) this.field);
            label = findViewById(ResourceIds.hierarchical_list_value);
            searchView.setComponentSearchable(this);
        }
        applyDefaultLayout();

        initLabel(ResourceIds.hierarchical_list_label);
        initHelpIcon(ResourceIds.hierarchical_list_help);
        initRequiredIndicator(ResourceIds.required_indicator);
        initImportanceIcon(ResourceIds.hierarchical_list_importance);

        // Read-only state is applied before the label is filled, so the popup label gets its click
        // listener only when the field is editable.
        setReadOnly(isEffectivelyReadOnly());
        refreshLabel();
    }

    /**
     * Closes the open dialog without touching the model, so whatever was picked in it is dropped.
     */
    public void dismissDialog() {
        if (searchDialog != null) {
            searchDialog.dismiss();
            searchDialog = null;
        }
    }

    /**
     * Copies the dialog's result into the model with setValue, then dismisses the dialog and
     * clears the reference; does nothing when no dialog is open.
     */
    public void closeDialog() {
        if (searchDialog != null) {
            listModel.setValue(this.searchDialog.buildResultData());
            if (this.searchDialog != null) {
                this.searchDialog.dismiss();
            }
            this.searchDialog = null;
        }
    }


    /**
     * Needs the inline layout, since searchView is null in popup mode. showFilter is set so the
     * box is reopened after a state restore.
     */
    public void showSearch() {
        this.showFilter = true;
        searchView.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the current mode's hint into the label whatever the selection is.
     */
    public void updateLabel() {

        String label = getContext().getString(StringRes.hierarchical_list_popup_hint);

        if (listDesc.isPopup) {
            this.label.setText(label);

        }
        else {
            this.label.setText(getContext().getString(StringRes.hierarchical_list_hint));
        }

    }

    public void refreshLabel() {
        // A non-empty selection is shown as the selection list's toString text; a null or empty
        // selection shows the hint for the current mode.
        String label = listModel.getSelectedItems() != null && listModel.getSelectedItems().size() > 0 ? listModel.getSelectedItems().toString()
                : getContext().getString(listDesc.isPopup ? StringRes.hierarchical_list_popup_hint : StringRes.hierarchical_list_hint);

        this.label.setText(label);
    }

    /**
     * Ignores nodes with an empty name. In multi-selection mode a tap adds or removes the node.
     * Otherwise the first selected node is unchecked and removed before the new node is checked
     * and added, so toggling the already selected node A in single mode still leaves [A] selected.
     * The label then shows the selection, or the hint when it is empty.
     */
    public void toggleItem(ChoiceTreeNode item) {
        List<ChoiceTreeNode> selectedItems = listModel.getSelectedItems();
        if (TextUtils.isEmpty(item.getName()) == false) {
            if (listDesc.multiselection) {
                if (selectedItems.contains(item)) {
                    item.setChecked(false);
                    listModel.removeSelectedItem(item);
                }
                else {
                    item.setChecked(true);
                    listModel.addSelectedItem(item);
                }
            }
            else {
                if (selectedItems.size() != 0) {
                    selectedItems.get(0).setChecked(false);
                    listModel.removeSelectedAt(0);
                }
                item.setChecked(true);
                listModel.addSelectedItem(item);
            }

            if (selectedItems.size() == 0) {
                updateLabel();
            }
            else {
                label.setText(selectedItems.toString());
            }
        }
    }

    @Override
    public void resetSearch() {
        this.filterText = null;
        this.showFilter = false;
        this.searchView.clearText();
        this.hierarchicalList.reset();
        this.searchView.setVisibility(View.GONE);
    }

    @Override
    public OperatorResult getOperatorResult() {

        // Returns null when the model builds no choice list; otherwise the list is wrapped with a
        // fixed result type code.
        ChoiceList list = listModel.buildChoiceList();
        if (list != null) {
            OperatorResult result = new OperatorResult();
            result.EvalResult = list;
            result.EvalResultType = 9;
            return result;
        }
        return null;
    }

    /**
     * Empties the selection of the list and shows the hint again.
     */
    public void resetSelection() {
        listModel.clearSelection();
        refreshLabel();
    }

    @Override
    public void reset() {
        this.filterText = null;
        // The search box is cleared and hidden only for a searchable inline list; the hint, the
        // emptied selection and the expansion reset apply in both modes.
        if (listDesc.isSearchable && !listDesc.isPopup) {
            searchView.clearText();
            searchView.setVisibility(View.GONE);
        }
        updateLabel();
        listModel.clearSelection();
        listModel.updateExpansion(false);
    }

    @Override
    public void applyFilter(String text) {
        // text must be non-null. The lowercased copy is only kept for saved state; the list
        // component receives the text as typed.
        filterText = text.toLowerCase();
        hierarchicalList.applyFilter(text);
    }

    @Override
    public FillState getFillState() {
        // Filled as soon as one node is selected.
        return listModel.getSelectedItems().size() > 0 ? FillState.Filled : FillState.Empty;
    }

    @Override
    public void onClick(View v) {

        // Only the popup label is registered for clicks, in setReadOnly. The dialog is kept in
        // searchDialog so closeDialog or dismissDialog can end it. It is tagged with the field's
        // full id and needs the context to be a FragmentActivity for the fragment manager.
        if (v.getId() == ResourceIds.hierarchical_list_popup_value) {
            //show dialog to choose from the list of all items
            searchDialog = new ListDialogFragment();
            searchDialog.setTitle(field.getFieldDesc().label);
            searchDialog.setListener(listModel);
            searchDialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), field.getFullId());

        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        HierarchicalListDesc desc = (HierarchicalListDesc) field.getFieldDesc();
        // A Bundle from onSaveInstanceState has the parent state nested under "superState", which
        // is unwrapped before calling the parent; any other Parcelable goes to the parent
        // unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            filterText = bundle.getString("FILTER");
            showFilter = bundle.getBoolean("SHOW_FILTER", false);
            ChoiceTreeNode lastParent = bundle.getParcelable("KEY_CURRENT_PARENT");
            if (!desc.isPopup) {
                // While the filter is shown the list's action buttons are hidden, then the list
                // reopens at the saved parent with the saved filter.
                if (showFilter) {
                    this.hierarchicalList.setActionButtonsVisible(false);
                    searchView.setFilterText(filterText);
                    searchView.setVisibility(View.VISIBLE);
                }
                hierarchicalList.showChildren(filterText, lastParent);
            }

            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {

        Bundle bundle = new Bundle();
        // The parent state is nested so onRestoreInstanceState can hand it back; the current
        // parent is saved only in inline mode.
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putBoolean("SHOW_FILTER", showFilter);
        bundle.putString("FILTER", filterText);
        if (hierarchicalList != null) {
            bundle.putParcelable("KEY_CURRENT_PARENT", hierarchicalList.getCurrentParent());
        }

        return bundle;
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        // In popup mode read-only disables the label and removes its click listener so no dialog
        // can open; inline mode passes the flag to the list component.
        if (listDesc.isPopup) {
            label.setEnabled(!readOnly);
            label.setOnClickListener(readOnly ? null : this);
        }
        else {
            hierarchicalList.setReadOnly(readOnly);
        }
    }

    /**
     * Selects each choice by matching its label against tree nodes, skipping a null list or a null
     * choice. A choice with an empty label is first looked up by value in the descriptor's
     * listChoice to get its label, and is skipped when the value is unknown (index -1). Popup mode
     * uses toggleItem, so there a choice that is already selected is deselected in multi-selection
     * mode.
     */
    public void setSelectedValue(ChoiceList items) {

        if (items == null) {
            return;
        }
        for (Choice item : items) {
            ChoiceTreeNode searchableItem = null;
            if (item == null) {
                continue;
            }
            if (TextUtils.isEmpty(item.getLabel())) {
                int index = listDesc.listChoice.getIndexByValue(item.getValue());
                if (index != -1) {
                    item = listDesc.listChoice.get(index);
                    searchableItem = listModel.findItemByLabel(item.getLabel());
                }
            }
            else {
                searchableItem = listModel.findItemByLabel(item.getLabel());
            }
            if (searchableItem != null) {

                if (listDesc.isPopup) {
                    toggleItem(searchableItem);
                }
                else {
                    hierarchicalList.toggleSelection(searchableItem);
                }
                this.refreshLabel();

            }
        }
    }

}
