/*
 * Shows a tree of TreeNode objects as a flat RecyclerView list. sourceNodes keeps the full tree;
 * applyFilter copies its matching branches into visibleNodes, where each expanded node is followed
 * directly by its shown descendants, and expand clicks insert or remove those rows in place with
 * matching range notifications. Names of open nodes are saved into a Bundle and re-expanded when
 * the next list is adopted, so restoreState must run before setSourceNodes to take effect. Row
 * view types are layout ids, and binders are chosen by matching getLayoutId.
 */
package app.tree;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.core.BaseApplication;
import app.crashlog.CrashLogger;
import app.preferences.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TreeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static int MODE_SINGLE = 1;
    public static int MODE_MULTIPLE = 2;
    private final List<? extends NodeBinder> binders;
    private String adapterName;
    private OnNodeEventListener listener;
    private int maxDepth;
    private List<String> persistedKeys;
    protected String tag = CrashLogger.classTag(getClass());
    /**
     * Start padding per tree level in pixels: a level-2 row gets 50.
     */
    private int indentWidth = 25;
    /**
     * Full unfiltered tree; rows are never taken from it directly, only copied by applyFilter.
     */
    private List<TreeNode> sourceNodes;
    /**
     * Null until the first applyFilter, which makes getItemCount report 0.
     */
    private List<TreeNode> visibleNodes;
    /**
     * Keys from restoreState, applied once by restoreOpenState and then dropped.
     */
    private ArrayList<String> pendingOpenKeys;
    /**
     * Open keys captured when a filter starts, reapplied once the keyword is cleared.
     */
    private ArrayList<String> openedKeysBeforeFilter;
    private String filterKeyword;
    private String emptyMessage;
    private String emptyTitle;
    /**
     * When true, collapsing a node also collapses its expanded descendants, so expanding it again
     * shows only direct children.
     */
    private boolean collapseOnExpand;

    /**
     * Called after the adapter has handled the event; the boolean results are not used here.
     */
    public interface OnNodeEventListener {
        void onNodeClick(View view, NodeTag nodeTag);

        boolean onExpandChanged(View view, NodeTag nodeTag);

        boolean onLongClick(View view, NodeTag nodeTag);
    }

    /**
     * Inserts the children of treeNode into list starting at index start, expanding collapsed inner
     * children down to depth more levels. Returns the number of inserted rows.
     */
    private int insertExpandedChildren(List<TreeNode> list, TreeNode treeNode, int start, int depth) {
        // inserted counts rows inserted so far, so each child lands after its predecessor's subtree.
        // Parent at row 4 with child A (two grandchildren opened) and B: A at 5, grandchildren
        // 6–7, B at 8, returns 4.
        int inserted = 0;
        if (treeNode.getChildren() == null || treeNode.getChildren().size() <= 0) {
            return 0;
        }
        for (TreeNode child : (List<TreeNode>) treeNode.getChildren()) {
            int count = inserted + 1;
            list.add(inserted + start, child);
            // With depth of 0 only direct children are inserted, even for a child already marked
            // expanded.
            if (depth > 0 && !child.isLeaf() && !child.isExpanded()) {
                // A child that is already expanded keeps its state and gets no rows inserted
                // beneath it.
                child.expand();
                if (child.isExpanded()) {
                    count += insertExpandedChildren(list, child, start + count, depth - 1);
                }
            }
            inserted = count;
        }
        return inserted;
    }

    /**
     * Returns the first row whose name equals key ignoring case; names are unique only among
     * siblings, so a same-named node in another branch can match first.
     */
    private int indexOfNodeKey(List<TreeNode> list, String key) {
        if (list == null) {
            return -1;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (list.get(i).getName().equalsIgnoreCase(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gives names in depth-first order, parents before their descendants, which lets
     * restoreOpenState meet a child key only after its parent's expansion has inserted the child.
     */
    private ArrayList<String> collectOpenedKeys(List<TreeNode> list) {
        HashMap<String, String> seen = new HashMap<>();
        ArrayList<String> keys = new ArrayList<>();
        collectOpenKeysRecursive(list, keys, seen);
        return keys;
    }

    private void setCollapseOnExpand(boolean collapse) {
        this.collapseOnExpand = collapse;
    }

    /**
     * Makes list the visible list and re-expands the nodes whose keys were saved,
     * returning true when saved keys were applied.
     */
    private boolean restoreOpenState(List<TreeNode> list, String keyword) {
        // The first call only adopts the list unless keys from restoreState are pending.
        if (this.visibleNodes == null && this.pendingOpenKeys == null) {
            this.visibleNodes = list;
            return false;
        }
        boolean applied = false;
        // Saved keys take precedence over pre-filter keys; each expansion inserts only direct
        // children, so nested keys rely on the parent-first order of the saved list.
        if (this.pendingOpenKeys != null && !this.pendingOpenKeys.isEmpty()) {
            for (String key : this.pendingOpenKeys) {
                int index = indexOfNodeKey(list, key);
                if (index >= 0) {
                    TreeNode treeNode = list.get(index);
                    if (!treeNode.isExpanded()) {
                        treeNode.expand();
                        insertExpandedChildren(list, treeNode, index + 1, 0);
                    }
                }
            }
            this.pendingOpenKeys.clear();
            this.pendingOpenKeys = null;
            applied = true;
        } else if (TextUtils.isEmpty(keyword)) {
            ArrayList<String> keysBeforeFilter = this.openedKeysBeforeFilter;
            if (keysBeforeFilter != null && !keysBeforeFilter.isEmpty()) {
                Iterator<String> it = this.openedKeysBeforeFilter.iterator();
                while (it.hasNext()) {
                    int index = indexOfNodeKey(list, it.next());
                    if (index >= 0) {
                        TreeNode treeNode = list.get(index);
                        if (!treeNode.isExpanded()) {
                            treeNode.expand();
                            insertExpandedChildren(list, treeNode, index + 1, 0);
                        }
                    }
                }
                this.openedKeysBeforeFilter.clear();
                applied = true;
            }
            // Cleared whenever no filter is active, even with no keys, so the next filter captures
            // a fresh set.
            this.openedKeysBeforeFilter = null;
        }
        this.visibleNodes = list;
        return applied;
    }

    private void collectOpenKeysRecursive(List<TreeNode> list, ArrayList<String> keys, HashMap<String, String> seen) {
        if (list != null) {
            for (TreeNode treeNode : list) {
                if (!treeNode.isLeaf() && treeNode.isExpanded()) {
                    String name = treeNode.getName();
                    // Shown descendants are reached both as rows of the list and through the
                    // recursion, so the map keeps each name once.
                    if (!seen.containsKey(name)) {
                        keys.add(name);
                        seen.put(name, name);
                    }
                    collectOpenKeysRecursive(treeNode.getChildren(), keys, seen);
                }
            }
        }
    }

    /**
     * Removes the visible descendants of treeNode starting at row index and returns how many were removed.
     */
    private int removeExpandedChildren(TreeNode treeNode, int index) {
        if (treeNode.getChildren() == null || treeNode.getChildren().isEmpty()) {
            return 0;
        }
        List<TreeNode> children = treeNode.getChildren();
        // Starts from the direct child count and adds each expanded child's removed subtree. Each
        // removal at the same index pulls the next row up, so children and their descendants are
        // all taken from one position. Example: two children, the first open with three rows under
        // it, removes 5.
        int size = children.size();
        for (TreeNode next : children) {
            this.visibleNodes.remove(index);
            if (next.isExpanded()) {
                // The child is marked collapsed before its rows go; the recursion still removes
                // them because it does not check the child's own flag.
                if (this.collapseOnExpand) {
                    next.toggleExpanded();
                }
                size += removeExpandedChildren(next, index);
            }
        }
        return size;
    }

    /**
     * Collects collapsed roots first so the list is not changed while being iterated, then expands
     * each and inserts its subtree up to 255 levels deep. The index is looked up per root because
     * earlier insertions shift later roots down.
     */
    public void expandRoots() {
        ArrayList<TreeNode> roots = new ArrayList<>();
        for (TreeNode next : this.visibleNodes) {
            if (next.isRoot() && !next.isExpanded()) {
                roots.add(next);
            }
        }
        Iterator<TreeNode> it = roots.iterator();
        while (it.hasNext()) {
            TreeNode treeNode = it.next();
            treeNode.expand();
            int indexOf = this.visibleNodes.indexOf(treeNode);
            insertExpandedChildren(this.visibleNodes, treeNode, indexOf + 1, 255);
        }
    }

    /**
     * Rebuilds the rows as copies of sourceNodes' top-level nodes, keeping leaves whose keyword
     * contains the lowercased term and inner nodes with at least one matching descendant; a null
     * keyword keeps every leaf. Because rows are copies, expanding them leaves sourceNodes
     * unchanged.
     */
    public void applyFilter(String keyword) {
        String previousKeyword = this.filterKeyword;
        if (keyword != null) {
            keyword = keyword.toLowerCase();
        }
        this.filterKeyword = keyword;
        // Captures open keys only when a filter starts, so narrowing an active filter keeps the
        // state from before filtering.
        if (TextUtils.isEmpty(previousKeyword) && !TextUtils.isEmpty(this.filterKeyword)) {
            this.openedKeysBeforeFilter = collectOpenedKeys(this.visibleNodes);
        }
        List<TreeNode> list = this.sourceNodes;
        if (list != null) {
            ArrayList<TreeNode> filtered = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                TreeNode treeNode = list.get(i);
                if (treeNode.isLeaf()) {
                    if (keyword == null || treeNode.matchesKeyword(keyword)) {
                        filtered.add(new TreeNode(treeNode));
                    }
                } else {
                    List<TreeNode> filterChildren = treeNode.filterChildren(keyword);
                    if (filterChildren != null && !filterChildren.isEmpty()) {
                        TreeNode copy = new TreeNode(treeNode);
                        // Each kept top-level copy is a root and so reports level 0.
                        copy.setParent(null);
                        copy.addChildren(filterChildren);
                        filtered.add(copy);
                    }
                }
            }
            // With no saved keys applied and a filter active, all roots open fully so matches show
            // without clicks.
            if (!restoreOpenState(filtered, keyword) && !TextUtils.isEmpty(keyword) && !this.visibleNodes.isEmpty()) {
                expandRoots();
            }
        }
        notifyDataSetChanged();
    }

    public void setEmptyText(String title, String message) {
        this.emptyTitle = title;
        this.emptyMessage = message;
    }

    /**
     * Checkable nodes are ignored. Toggles the node, then inserts its direct children or removes
     * its shown descendants right below its row and notifies that exact range; a node at row 3
     * with two children inserts rows 4 and 5 and notifies (4, 2). The listener is told after the
     * list is updated.
     */
    public void handleExpandClick(View view, NodeTag nodeTag) {
        if (nodeTag != null && nodeTag.node != null && !nodeTag.node.isCheckable()) {
            TreeNode treeNode = nodeTag.node;
            boolean expanded = treeNode.toggleExpanded();
            int indexOf = this.visibleNodes.indexOf(treeNode) + 1;
            if (expanded) {
                notifyItemRangeInserted(indexOf, insertExpandedChildren(this.visibleNodes, treeNode, indexOf, 0));
            } else {
                notifyItemRangeRemoved(indexOf, removeExpandedChildren(treeNode, indexOf));
            }
            OnNodeEventListener onNodeEventListener = this.listener;
            if (onNodeEventListener != null) {
                onNodeEventListener.onExpandChanged(view, nodeTag);
            }
        }
    }

    public void handleItemClick(View view, NodeTag nodeTag) {
        // Forwards only when the tag carries a non-checkable node and a listener is set.
        if (nodeTag != null && nodeTag.node != null && !nodeTag.node.isCheckable() && this.listener != null) {
            this.listener.onNodeClick(view, nodeTag);
        }
    }

    public void handleLongClick(View view, NodeTag nodeTag) {
        if (nodeTag != null && nodeTag.node != null && !nodeTag.node.isCheckable() && this.listener != null) {
            this.listener.onLongClick(view, nodeTag);
        }
    }

    /**
     * Only stores the saved keys; they take effect in the next applyFilter.
     */
    public void restoreState(Bundle bundle) {
        if (bundle != null) {
            ArrayList<String> stringArrayList = bundle.getStringArrayList("KEY_OPENED_KEY_NODE");
            if (stringArrayList != null) {
                this.pendingOpenKeys = stringArrayList;
            }
            ArrayList<String> stringArrayList2 = bundle.getStringArrayList("KEY_OPENED_KEY_NODE_BEFORE_FILTER");
            if (stringArrayList2 != null) {
                this.openedKeysBeforeFilter = stringArrayList2;
            }
        }
    }

    public void saveState(Bundle bundle) {
        // The current rows are the filtered ones while a filter is active; the pre-filter keys may
        // be null.
        bundle.putStringArrayList("KEY_OPENED_KEY_NODE", collectOpenedKeys(this.visibleNodes));
        bundle.putStringArrayList("KEY_OPENED_KEY_NODE_BEFORE_FILTER", this.openedKeysBeforeFilter);
    }

    public void reloadPersistedKeys() {
        this.persistedKeys = PreferenceStore.getInboxIdsFromNotification(BaseApplication.getInstance());
        notifyDataSetChanged();
    }

    public TreeAdapter(String adapterName, List<? extends NodeBinder> binders, int maxDepth) {
        this.adapterName = adapterName;
        this.binders = binders;
        this.maxDepth = maxDepth;
        // Collapsing therefore resets nested expansion by default.
        setCollapseOnExpand(true);
        this.persistedKeys = PreferenceStore.getInboxIdsFromNotification(BaseApplication.getInstance());
        this.pendingOpenKeys = null;
        this.openedKeysBeforeFilter = null;
    }

    /**
     * A null list is stored but leaves the current rows and triggers no refresh.
     */
    public void setSourceNodes(List<TreeNode> list, String keyword) {
        this.sourceNodes = list;
        if (list != null) {
            applyFilter(keyword);
            notifyDataSetChanged();
        }
    }

    public void setOnNodeEventListener(OnNodeEventListener onNodeEventListener) {
        this.listener = onNodeEventListener;
    }

    @Override
    public int getItemCount() {
        List<TreeNode> list = this.visibleNodes;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id doubles as view type, so onCreateViewHolder can inflate it directly.
        return this.visibleNodes.get(position).getContent().getLayoutId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TreeNode treeNode = this.visibleNodes.get(position);
        // Every binder whose layout id matches binds the row, not only the first.
        holder.itemView.setPaddingRelative(treeNode.getLevel() * this.indentWidth, 3, 3, 3);
        int layoutId = treeNode.getContent().getLayoutId();
        for (NodeBinder nodeBinder : this.binders) {
            if (nodeBinder.getLayoutId() == layoutId) {
                nodeBinder.bindView(holder, position, treeNode);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> list) {
        // Only the first payload is read and it must be a Bundle; an IS_EXPAND key reaches the
        // listener with the NodeTag stored as the item view's tag. The super call then does a full
        // bind through onBindViewHolder(holder, position).
        if (list != null && !list.isEmpty()) {
            for (String key : ((Bundle) list.get(0)).keySet()) {
                if (key.equals("IS_EXPAND") && this.listener != null) {
                    NodeTag nodeTag = (NodeTag) holder.itemView.getTag();
                    this.listener.onExpandChanged(holder.itemView, nodeTag);
                }
            }
        }
        super.onBindViewHolder(holder, position, list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(viewType, viewGroup, false);
        // With one binder it creates every holder; otherwise the first binder matching the view
        // type does, with the first binder as fallback.
        if (this.binders.size() != 1) {
            Iterator<? extends NodeBinder> it = this.binders.iterator();
            while (it.hasNext()) {
                NodeBinder next = it.next();
                if (next.getLayoutId() == viewType) {
                    return next.createViewHolder(this, view);
                }
            }
        }
        return this.binders.get(0).createViewHolder(this, view);
    }
}
