/*
 * Declares how a view adds, removes and clears selected choice tree nodes, resets itself and
 * exposes its original and selected items.
 */
package com.c2s.formlib.core.view;

import app.form.field.ChoiceTreeNode;

import java.util.List;

public interface AttachmentListView {
    void addSelectedItem(ChoiceTreeNode node);

    void removeSelectedItem(ChoiceTreeNode node);

    void onFilterCleared();

    void removeSelectedAt(int index);

    void clearSelections();

    List<ChoiceTreeNode> getOriginalItems();

    List<ChoiceTreeNode> getSelectedItems();

    void resetView();
}
