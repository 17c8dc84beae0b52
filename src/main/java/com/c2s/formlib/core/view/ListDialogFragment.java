/*
 * A dialog that picks choices from a HierarchicalListField, hosting a ComponentSearch and a
 * ComponentHierarchicalList and serving as the list's AttachmentListView and the search bar's
 * SearchableListener. setListener copies the field's root items with ChoiceTreeNode's copy
 * constructor and collects the checked copies into selectedItems. onCreateDialog binds the views
 * and, after recreation, brings back the field, selection, filter and current level from the saved
 * bundle. In single-selection mode adding an item hands the selection to the listener and closes
 * the dialog; buildResultData returns the same list.
 */
package com.c2s.formlib.core.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.c2s.formlib.model.items.HierarchicalListDesc;

import action.dialog.BaseActionDialogFragment;
import app.form.field.ChoiceTreeNode;
import app.form.field.HierarchicalListField;
import app.resources3.DrawableRes;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;

import java.util.ArrayList;
import java.util.List;

public class ListDialogFragment extends BaseActionDialogFragment implements SearchableListener, View.OnTouchListener,
        AttachmentListView {

    private TextView titleView;

    private ComponentHierarchicalList listView;
    private ComponentSearch searchView;

    private HierarchicalListField hierarchicalList;
    private String filterText;
    /**
     * Liste des éléments sélectionnés
     */
    private List<ChoiceTreeNode> selectedItems = new ArrayList<>();
    /**
     * Liste des éléments affichés au départ (copie en profondeur de la liste
     * originale pour pouvoir restaurer la liste à son état initial)
     */
    private List<ChoiceTreeNode> originalItems;

    private boolean filterActive;

    /**
     * title comes from the base class and is parsed as HTML, with the newer flags on API 24 and
     * later; an empty title leaves the view unchanged.
     */
    private void applyTitle() {
        Spanned resultText;
        if (!TextUtils.isEmpty(title)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                resultText = Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY | Html.FROM_HTML_MODE_COMPACT);
            } else {
                resultText = Html.fromHtml(title);
            }
            titleView.setText(resultText);
        }
    }

    private void copyItems() {
        // A null source yields an empty originalItems; checked copies are appended to
        // selectedItems.
        List<ChoiceTreeNode> copiedItems = hierarchicalList.getOriginalItems();

        originalItems = new ArrayList<>();

        if (copiedItems != null) {

            // Copie en profondeur des éléments originaux
            for (ChoiceTreeNode item : copiedItems) {
                ChoiceTreeNode copyItem = new ChoiceTreeNode(item);
                originalItems.add(copyItem);
                collectSelected(copyItem);
            }
        }
    }
    /**
     * Depth-first walk that adds every checked node at any depth, each parent before its children.
     */
    private void collectSelected(ChoiceTreeNode choiceTreeNode) {
        if (choiceTreeNode.isChecked()) {
            selectedItems.add(choiceTreeNode);
        }
        if (choiceTreeNode.getChildren() != null) {
            for (ChoiceTreeNode childNode : choiceTreeNode.getChildren()) {
                collectSelected(childNode);
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.v("DEBUG", "listviewDialog onSaveInstance");
        super.onSaveInstanceState(outState);
        // Every assignment to selectedItems in this class is an ArrayList, which this cast relies
        // on.
        outState.putParcelableArrayList("KEY_BUNDLE_SELECTED", (ArrayList<ChoiceTreeNode>) selectedItems);
        outState.putString("KEY_BUNDLE_FILTER", filterText);
        // The listener is saved as the field so onCreateDialog and restoreState can rebuild
        // hierarchicalList from it.
        outState.putParcelable("KEY_BUNDLE_LISTENER", (HierarchicalListField) listener);
        outState.putParcelable("KEY_BUNDLE_PARENT", listView.getCurrentParent());
    }

    /**
     * Runs at the end of onCreateDialog, after bind, so the saved selection, filter and level
     * replace the freshly bound root view. showChildren reopens the saved parent with the saved
     * filter.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("base_dial_frag_title");
            applyTitle();
            selectedItems = savedInstanceState.getParcelableArrayList("KEY_BUNDLE_SELECTED");
            hierarchicalList = savedInstanceState.getParcelable("KEY_BUNDLE_LISTENER");
            filterText = savedInstanceState.getString("KEY_BUNDLE_FILTER");
            ChoiceTreeNode parent = savedInstanceState.getParcelable("KEY_BUNDLE_PARENT");
            listView.showChildren(filterText, parent);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void applyFilter(String filterText) {
        // The filter is kept for saving and forwarded to the list.
        this.filterText = filterText;
        listView.applyFilter(filterText);
    }

    @Override
    public void removeSelectedAt(int position) {
        // Removal by index; ComponentHierarchicalList uses index 0 to replace a single selection.
        selectedItems.remove(position);
    }

    @Override
    public void removeSelectedItem(ChoiceTreeNode item) {
        selectedItems.remove(item);
    }

    @Override
    public void onFilterCleared() {

    }

    @Override
    public List<ChoiceTreeNode> getOriginalItems() {
        return originalItems;
    }

    @Override
    public List<ChoiceTreeNode> getSelectedItems() {
        return selectedItems;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    protected Object buildResultData() {
        // The result is the live selection list, not a copy.
        return selectedItems;
    }

    @Override
    public void setListener(FieldContainer listener) {
        Log.v("DEBUG", "listviewDialog registerListener");
        super.setListener(listener);
        // The listener must be a HierarchicalListField because of this cast; its items are copied
        // straight away.
        this.hierarchicalList = (HierarchicalListField) listener;
        copyItems();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The field reference is dropped on dismiss.
        this.hierarchicalList = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.v("DEBUG", "listviewDialog oncreateDialog");
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View dialogView = inflater.inflate(LayoutRes.dialog_hierarchical_list, null);

        searchView = (ComponentSearch) dialogView.findViewById(ResourceIds.dialog_search);
        titleView = (TextView) dialogView.findViewById(ResourceIds.dialog_title);
        listView = (ComponentHierarchicalList) dialogView.findViewById(ResourceIds.dialog_list);
        // After recreation setListener may not have run, so the field comes from the bundle and
        // its items are copied again.
        if (this.hierarchicalList == null && savedInstanceState != null) {
            this.hierarchicalList = savedInstanceState.getParcelable("KEY_BUNDLE_LISTENER");
            if (this.hierarchicalList != null) {
                copyItems();
            }
        }
        if (this.hierarchicalList != null) {
            listView.bind(hierarchicalList, this);
            // A non-searchable list hides the search bar; a searchable one wires it to this dialog
            // and shows its clear button.
            if (!((HierarchicalListDesc) hierarchicalList.getDesc()).isSearchable) {
                searchView.setVisibility(View.GONE);
            } else {
                searchView.setComponentSearchable(this);
                searchView.setClearButtonShown(true);
            }
        }
        bindCommonButtons(dialogView);
        applyTitle();
        listView.hideBottomBar();
        // setReadOnly runs after bind because it reads the field's description.
        listView.setReadOnly(hierarchicalList.isReadOnly());

        restoreState(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        // The soft keyboard stays hidden when the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.getWindow().setBackgroundDrawableResource(DrawableRes.dialog_background);
        return dialog;
    }

    @Override
    public void resetView() {
        resetSearch();
    }

    /**
     * Nothing changes while the controller is locked. Otherwise a searchable list loses its filter
     * and search text, the selection starts as a new empty list, and every root copy is unchecked
     * through uncheckAll.
     */
    @Override
    public void clearSelections() {
        HierarchicalListDesc desc = (HierarchicalListDesc) hierarchicalList.getDesc();
        ListController controller = (ListController) hierarchicalList.getController();
        if (controller.isLocked()) {
            return;
        }

        if (desc.isSearchable) {
            filterText = null;
            searchView.clearText();
        }

        selectedItems = new ArrayList<>();
        for (ChoiceTreeNode node : originalItems) {
            node.uncheckAll();
        }
    }

    @Override
    public void addSelectedItem(ChoiceTreeNode item) {
        HierarchicalListDesc desc = (HierarchicalListDesc) hierarchicalList.getDesc();

        selectedItems.add(item);
        // In single selection the first add finishes the dialog: the one-item list becomes the
        // listener's value and the dialog is dismissed.
        if (!desc.multiselection) {
            listener.setValue(selectedItems);
            dismiss();
        }

    }

    @Override
    public void resetSearch() {
        // Clears the filter, empties the search field when the views exist, and has the list
        // rebuild its current level without a filter.
        filterText = null;
        filterActive = false;
        if (searchView != null) {
            searchView.clearText();
        }
        listView.reset();
    }
}
