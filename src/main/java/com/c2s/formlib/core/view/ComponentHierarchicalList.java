/*
 * A two-pane view for walking a tree of ChoiceTreeNode items and picking leaves, with a
 * ViewFlipper animating between levels. Rows come from the AttachmentListView given to bind: the
 * root list from getOriginalItems, or the children of currentParent, optionally narrowed by a
 * lowercase filter. updateAdapter fills whichever list is hidden and showList flips to it.
 * Clicking a non-selectable node records its row and descends; the up button climbs and scrolls
 * back to that row once the animation ends. bind must run before setReadOnly, clearSelection,
 * toggleSelection or a filter, since they read hierarchicalList or selectionHandler.
 */
package com.c2s.formlib.core.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.c2s.formlib.model.items.HierarchicalListDesc;

import app.adapters.ListItemAdapter;
import ui.AnimationUtils2;
import debug.DebugFlags;
import app.form.field.ChoiceTreeNode;
import app.form.field.HierarchicalListField;
import app.crashlog.LoggerRegistry;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;
import app.resources3.StringRes;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ComponentHierarchicalList extends LinearLayout implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener {

    private ListView mainListView;
    private ListView secondListView;
    private ViewFlipper flipper;
    private ImageButton resetButton;
    private ImageButton upButton;
    private ImageButton cancelButton;
    private ImageButton clearFilterButton;
    private TextView selectionText;
    private LinearLayout bottomBar;

    private ListItemAdapter mainAdapter;
    private ListItemAdapter secondAdapter;

    private HierarchicalListField hierarchicalList;
    /**
     * Null means the root level is shown; otherwise the children of this node are listed. This is
     * the only field kept by onSaveInstanceState.
     */
    private ChoiceTreeNode currentParent;
    /**
     * Null or empty means no filter; non-empty values are stored lowercased by applyFilter and
     * showChildren.
     */
    private String filterText;
    protected String tag = getClass().getSimpleName();
    private AttachmentListView selectionHandler;
    /**
     * One row position is pushed per descent and popped per climb, so the list scrolls back to the
     * parent row just left. clearSelection resets it to a single 0.
     */
    private Stack<Integer> parentPositions = new Stack<>();

    public ComponentHierarchicalList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Drops the filter, rebuilds and flips to the hidden pane, and shows the clear-filter button
     * instead of cancel.
     */
    private void resetState() {
        filterText = null;
        showList();
        setActionButtonsVisible(true);
    }

    /**
     * Only the given list is scanned; the result is a new list, empty when nothing matches.
     */
    private List<ChoiceTreeNode> filterItems(List<ChoiceTreeNode> items) {
        List<ChoiceTreeNode> rowItems = new ArrayList<ChoiceTreeNode>();
        for (ChoiceTreeNode rowItem : items) {
            if (rowItem.matches(filterText)) {
                rowItems.add(rowItem);
            }
        }
        return rowItems;
    }

    private void initViews() {
        setOrientation(HORIZONTAL);

        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflater);
        // Attaching to this view makes the inflated children its own, which the findViewById calls
        // below rely on.
        li.inflate(LayoutRes.component_hierarchical_list, this, true);

        mainListView = (ListView) findViewById(ResourceIds.hierarchical_list_main);
        secondListView = (ListView) findViewById(ResourceIds.hierarchical_list_second);
        flipper = (ViewFlipper) findViewById(ResourceIds.hierarchical_list_flipper);
        resetButton = (ImageButton) findViewById(ResourceIds.hierarchical_list_reset);
        upButton = (ImageButton) findViewById(ResourceIds.hierarchical_list_up);
        cancelButton = ((ImageButton) findViewById(ResourceIds.hierarchical_list_cancel));
        clearFilterButton = ((ImageButton) findViewById(ResourceIds.hierarchical_list_filter));
        selectionText = (TextView) findViewById(ResourceIds.hierarchical_list_selection);
        bottomBar = (LinearLayout) findViewById(ResourceIds.hierarchical_list_bottom_bar);

        selectionText.setText(getContext().getString(StringRes.empty_selection));

        // Both panes handle their own touches through onTouch so they can scroll inside an outer
        // scrolling parent.
        secondListView.setOnTouchListener(this);
        mainListView.setOnTouchListener(this);
    }

    private void showList() {
        updateAdapter();
        flipper.setInAnimation(AnimationUtils2.inAnimation());
        flipper.setOutAnimation(AnimationUtils2.outAnimation());
        flipper.showNext();
    }

    private void updateAdapter() {
        List<ChoiceTreeNode> rowItems = null;
        // With a filter inside a parent, that parent's children are searched first, falling back
        // to the whole root list when none match. Example: inside a parent with no child matching
        // "car", the root items matching "car" are listed. Without a filter the root list or the
        // parent's children are shown unfiltered.
        if (!TextUtils.isEmpty(filterText)) {
            if (currentParent != null) {
                rowItems = filterItems(currentParent.getChildren());
                if (rowItems.size() == 0) {
                    rowItems = filterItems(selectionHandler.getOriginalItems());
                }
            } else {
                rowItems = filterItems(selectionHandler.getOriginalItems());
            }
        } else {
            if (currentParent == null) {
                rowItems = selectionHandler.getOriginalItems();
            } else {
                rowItems = currentParent.getChildren();
            }
        }

        ListView listView;

        // The list that is not shown receives the new adapter, then the flipper shows it
        if (mainListView.isShown()) {
            secondAdapter = new ListItemAdapter(getContext(), rowItems);
            listView = secondListView;
            listView.setAdapter(secondAdapter);
        } else {
            mainAdapter = new ListItemAdapter(getContext(), rowItems);
            listView = mainListView;
            listView.setAdapter(mainAdapter);
        }

        // The listener is set on the pane just filled because setReadOnly only sets it on
        // mainListView.
        listView.setOnItemClickListener(this);
    }

    public void reset() {
        resetState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle written by onSaveInstanceState is unpacked, giving back currentParent and
        // the superclass state; any other Parcelable goes to the superclass unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            currentParent = bundle.getParcelable("CURRENT_PARENT");
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The filter and parentPositions are not saved, so after restore the view has the same
        // level but no scroll history.
        Bundle bundle = new Bundle();

        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putParcelable("CURRENT_PARENT", currentParent);

        return bundle;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // disable scrollView's onTouchEvent
                view.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                // allow scrollView's onTouchEvent
                view.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        // handle ListView's onTouchEvent
        view.onTouchEvent(event);

        // Returning true after forwarding the event to the list consumes the touch here.
        return true;
    }

    public void applyFilter(String filterText) {
        // filterText must be non-null because it is lowercased at once; matching then works on the
        // lowercase form.
        this.filterText = filterText.toLowerCase();
        showList();
    }

    public void hideBottomBar() {
        bottomBar.setVisibility(GONE);
    }

    public ChoiceTreeNode getCurrentParent() {
        return currentParent;
    }

    public void showChildren(String filterText, ChoiceTreeNode parent) {
        // Fixing the displayed child first means updateAdapter's choice of hidden pane and the
        // following flip start from the same known state, whatever pane was showing before.
        flipper.setDisplayedChild(1);
        currentParent = parent;
        // A null or empty filter is stored as "", which updateAdapter treats as no filter.
        this.filterText = (TextUtils.isEmpty(filterText)) ? "" : filterText.toLowerCase();
        showList();
    }

    /**
     * Returns to the root and shows the empty-selection text; a searchable list also loses its
     * filter. The handler then clears its own selections, and parentPositions restarts as a single
     * 0.
     */
    public void clearSelection() {
        HierarchicalListDesc desc = (HierarchicalListDesc) hierarchicalList.getDesc();
        String text = getContext().getString(StringRes.empty_selection);
        selectionText.setText(text);
        currentParent = null;
        if (desc.isSearchable) {
            filterText = null;
            setActionButtonsVisible(true);
        }
        showList();
        selectionHandler.clearSelections();
        parentPositions.clear();
        parentPositions.push(0);
    }

    /**
     * Exactly one of the two buttons is visible: true shows clear-filter and hides cancel, false
     * the reverse.
     */
    public void setActionButtonsVisible(boolean showFilter) {
        clearFilterButton.setVisibility((showFilter) ? VISIBLE : View.GONE);
        cancelButton.setVisibility((showFilter) ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Up climbs one level; at the root it does nothing.
        if (view.getId() == ResourceIds.hierarchical_list_up) {
            if (currentParent == null) {
                return;
            }
            currentParent = currentParent.getParent();
            // Captured before showList because the pane that is hidden now is the one
            // updateAdapter fills and the flipper brings in.
            final ListView targetListView = mainListView.isShown() ? secondListView : mainListView;
            showList();
            // The scroll is restored only after the out animation ends, once the target list is on
            // screen. The pop matches the push made by onItemClick on the way down.
            flipper.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (parentPositions != null && !parentPositions.empty()) {
                        targetListView.setSelection(parentPositions.pop());
                    }
                }
            });

        } else if (view.getId() == ResourceIds.hierarchical_list_filter) {
            // Clear-filter tells the handler the filter was cleared and swaps in the cancel
            // button.
            selectionHandler.onFilterCleared();
            setActionButtonsVisible(false);
        } else if (view.getId() == ResourceIds.hierarchical_list_reset) {
            clearSelection();

        } else if (view.getId() == ResourceIds.hierarchical_list_cancel) {
            // Cancel lets the handler reset its search first, then rebuilds this view without a
            // filter.
            selectionHandler.resetView();
            resetState();
        }
    }

    /**
     * Nodes with an empty name are ignored. In multiselection a node is toggled; otherwise the
     * current first selection is unchecked and replaced. selection is the handler's live list, so
     * the size check below sees the change. With ListDialogFragment as handler, adding in single
     * mode also sets the value and dismisses the dialog.
     */
    public void toggleSelection(ChoiceTreeNode node) {

        List<ChoiceTreeNode> selection = selectionHandler.getSelectedItems();
        HierarchicalListDesc listDesc = (HierarchicalListDesc) hierarchicalList.getDesc();

        if (!TextUtils.isEmpty(node.getName())) {
            if (hierarchicalList.getListDesc().multiselection) {
                if (selection.contains(node)) {
                    node.setChecked(false);
                    selectionHandler.removeSelectedItem(node);
                } else {
                    node.setChecked(true);
                    selectionHandler.addSelectedItem(node);
                }
            } else {
                if (selection.size() != 0) {
                    selection.get(0).setChecked(false);
                    selectionHandler.removeSelectedAt(0);
                }
                node.setChecked(true);
                selectionHandler.addSelectedItem(node);
            }
            if (selection.size() == 0) {
                String text = getContext().getString(StringRes.empty_selection);
                selectionText.setText(text);
            } else {
                selectionText.setText(selection.toString());
            }
            // Both adapters are refreshed because the changed node may appear in either pane.
            if (mainAdapter != null) {
                mainAdapter.notifyDataSetChanged();
            }
            if (secondAdapter != null) {
                secondAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stores the field and handler and fills the hidden pane without flipping. In popup mode the
     * summary shows the placeholder when the field has no selection list or the handler's
     * selection is empty, otherwise the field's selection.
     */
    public void bind(HierarchicalListField field, AttachmentListView management) {
        selectionHandler = management;
        hierarchicalList = field;
        updateAdapter();
        HierarchicalListDesc listDesc = (HierarchicalListDesc) hierarchicalList.getDesc();
        if (listDesc.isPopup) {
            String text = (field.getSelectedItems() == null || management.getSelectedItems().size() <= 0) ? getContext().getString(StringRes.popup_placeholder) : field
                    .getSelectedItems().toString();
            selectionText.setText(text);
            selectionText.setVisibility(VISIBLE);
        } else {
            selectionText.setVisibility(GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (DebugFlags.DEBUG) {
            LoggerRegistry.getLogger().logNotice(tag, "Sélection d'un élément de la liste 2");
        }
        // Only ChoiceTreeNode rows react. A selectable node is toggled unless the controller is
        // locked, then the controller is notified and the error cleared; any other node becomes
        // the new parent and its row is recorded for the way back up.
        if (parent.getItemAtPosition(position) instanceof ChoiceTreeNode) {
            ChoiceTreeNode item = (ChoiceTreeNode) parent.getItemAtPosition(position);

            // Si on a cliqué sur un élément sélectionnable
            if (item.isSelectable()) {
                HierarchicalListDesc desc = (HierarchicalListDesc) hierarchicalList.getDesc();
                ListController controller = (ListController) hierarchicalList.getController();

                if (!controller.isLocked()) {
                    this.toggleSelection(item);
                    controller.onSelectionChanged();
                    hierarchicalList.setInError(false);
                }

                // si l'élément peut contenir d'autres éléments
            } else {
                currentParent = item;
                parentPositions.push(position);
                showList();
            }
        }
    }

    /**
     * The field is passed as its own selection handler, so it supplies the root items and holds
     * the selection.
     */
    public void setHierarchicalList(HierarchicalListField listField) {
        this.bind(listField, listField);
    }

    /**
     * Always wires main-list clicks and the up button. Read-only hides reset and both filter
     * buttons; editable shows and wires reset, and when searchable shows clear-filter and wires
     * both filter buttons, otherwise hides them.
     */
    public void setReadOnly(boolean isReadOnly) {
        HierarchicalListDesc desc = (HierarchicalListDesc) hierarchicalList.getDesc();

        mainListView.setOnItemClickListener(this);
        upButton.setOnClickListener(this);

        if (isReadOnly) {
            resetButton.setVisibility(GONE);
        } else {
            resetButton.setVisibility(VISIBLE);
            resetButton.setOnClickListener(this);
            if (desc.isSearchable) {
                setActionButtonsVisible(true);
                clearFilterButton.setOnClickListener(this);
                cancelButton.setOnClickListener(this);
                return;
            }
        }
        clearFilterButton.setVisibility(GONE);
        cancelButton.setVisibility(GONE);
    }
}
