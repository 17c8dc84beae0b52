package com.c2s.formlib.core.view;

import app.form.field.ChoiceTreeNode;

import java.util.List;

/**
 * Operations on a list of ChoiceTreeNode attachment entries: add or remove by node or by index,
 * clear, and read all or only checked nodes.
 */
public interface AttachmentListView {
    void addNode(ChoiceTreeNode node);

    void removeNode(ChoiceTreeNode node);

    void refreshTree();

    void removeNodeAt(int index);

    void clearNodes();

    List<ChoiceTreeNode> getNodes();

    List<ChoiceTreeNode> getCheckedNodes();

    void notifyDataChanged();
}
