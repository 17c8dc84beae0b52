/*
 * Keeps a tree of TreeNode items for a TreeAdapter, with top-level nodes held both in an ordered
 * list and in a LinkedHashMap keyed by name or path. Subclasses supply the adapter through
 * createTreeAdapter, build the tree with addRootNode, addChildNode and findOrCreatePath, sort it
 * with sortAll or sortNode, and push it to the adapter with applyFilter. setRecyclerView attaches
 * the list and calls the onDataChanged hook, as do changes to the display-mode and the two sort
 * preferences. onResume wires the search field, clear button and ScrollListener, and onPause
 * removes them.
 */
package com.c2s.quickconnectapp.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import app.crashlog.CrashLogger;
import debug.DebugFlags;
import inbox.InboxItemBinder;
import inbox.TreeValue;
import listeners.ActivityListener;
import app.preferences.PreferenceStore;
import app.ui2.SettingsFragment;
import app.tree.NodeData;
import app.tree.NodeTag;
import app.tree.TreeAdapter;
import app.tree.TreeNode;

public class TreeListFragment extends BaseLogFragment implements SharedPreferences.OnSharedPreferenceChangeListener, TreeAdapter.OnNodeEventListener
{
    /**
     * Read once at construction and read again when the display-mode preference changes.
     */
    private int displayMode = SettingsFragment.getDisplayMode();
    private RecyclerView recyclerView;
    /**
     * Top-level nodes in insertion order; created together with nodesByPath and kept in step with
     * it by addRootNode, removeNode, findOrCreatePath and clearTree.
     */
    private List<TreeNode> nodes;
    /**
     * Index of top-level nodes only; children are reached through their parents.
     */
    private LinkedHashMap<String, TreeNode> nodesByPath;
    private TreeAdapter treeAdapter;
    /**
     * Set by subclasses; ScrollListener and ShowSearchRunnable change its visibility directly, and
     * onResume installs its query listener only when it is non-null.
     */
    protected SearchView searchView;
    protected View clearSearchView;

    protected void sortAll(int sortOrder)
    {
        // Nothing is sorted before the first node has been added.
        if (nodes == null)
            return;

        Comparator<TreeNode> comparator = comparatorFor(sortOrder);
        sortNodes(nodes, comparator);
    }

    protected void sortNode(TreeNode treeNode, int sortOrder)
    {
        // Only the subtree below treeNode is reordered; the node keeps its own place among its
        // siblings.
        if (treeNode != null && !treeNode.isLeaf())
            sortChildren(treeNode, comparatorFor(sortOrder));
    }

    private void sortChildren(TreeNode node, Comparator<TreeNode> comparator)
    {
        List<TreeNode> children = node.getChildren();
        if (children != null)
            sortNodes(children, comparator);
    }

    /**
     * Orders 0 and 1 sort by keyword ascending and descending, and orders 2 and 3 sort by update
     * time ascending and descending, with ties broken by keyword ascending. In all four, non-leaf
     * nodes come before leaves. Any other value yields null, which Collections.sort treats as the
     * elements' natural ordering.
     */
    private Comparator<TreeNode> comparatorFor(int sortOrder)
    {
        Comparator<TreeNode> comparator;

        switch (sortOrder)
        {
            case 0:
                comparator = new Comparator<TreeNode>()
                {
                    public int compare(TreeNode inbox, TreeNode node)
                    {
                        if (inbox.isLeaf())
                        {
                            if (!node.isLeaf())
                                return 1;
                        }
                        else
                        {
                            if (node.isLeaf())
                                return -1;
                        }
                        // Example: folder "b" against leaf "A" returns -1 before keywords are
                        // read; folders "b" and "A" give a positive value, so "A" comes first
                        // whatever the case.
                        return inbox.getKeyword().compareToIgnoreCase(node.getKeyword());
                    }
                };
                break;

            case 1:
                comparator = new Comparator<TreeNode>()
                {
                    public int compare(TreeNode inbox, TreeNode node)
                    {
                        if (inbox.isLeaf())
                        {
                            if (!node.isLeaf())
                                return 1;
                        }
                        else
                        {
                            if (node.isLeaf())
                                return -1;
                        }
                        // Negating the keyword result reverses only the name order; the
                        // folder-first rule above still holds.
                        return inbox.getKeyword().compareToIgnoreCase(node.getKeyword()) * -1;
                    }
                };
                break;

            case 2:
                comparator = new Comparator<TreeNode>()
                {
                    public int compare(TreeNode inbox, TreeNode node)
                    {
                        if (inbox.isLeaf())
                        {
                            if (!node.isLeaf())
                                return 1;
                            // Example: leaves updated at t1 before t2 give a negative result, so
                            // the t1 leaf comes first; equal times fall back to keyword order.
                            int ret = inbox.getUpdateTime().compareTo(node.getUpdateTime());
                            if (ret == 0)
                                return inbox.getKeyword().compareToIgnoreCase(node.getKeyword());
                            return ret;
                        }
                        else
                        {
                            if (node.isLeaf())
                                return -1;
                            int ret = inbox.getUpdateTime().compareTo(node.getUpdateTime());
                            if (ret == 0)
                                return inbox.getKeyword().compareToIgnoreCase(node.getKeyword());
                            return ret;
                        }
                    }
                };
                break;

            case 3:
                comparator = new Comparator<TreeNode>()
                {
                    public int compare(TreeNode inbox, TreeNode node)
                    {
                        if (inbox.isLeaf())
                        {
                            if (!node.isLeaf())
                                return 1;
                            // Only the time comparison is negated; equal times still sort by
                            // keyword ascending, not descending.
                            int ret = inbox.getUpdateTime().compareTo(node.getUpdateTime()) * -1;
                            if (ret == 0)
                                return inbox.getKeyword().compareToIgnoreCase(node.getKeyword());
                            return ret;
                        }
                        else
                        {
                            if (node.isLeaf())
                                return -1;
                            int ret = inbox.getUpdateTime().compareTo(node.getUpdateTime()) * -1;
                            if (ret == 0)
                                return inbox.getKeyword().compareToIgnoreCase(node.getKeyword());
                            return ret;
                        }
                    }
                };
                break;

            default:
                comparator = null;
                break;
        }
        return comparator;
    }

    protected void sortNodes(List<TreeNode> nodes, Comparator<TreeNode> comparator)
    {
        if (nodes != null)
        {
            // Each level is sorted, then the loop sorts every node's children recursively with the
            // same comparator, so one call covers the whole subtree.
            Collections.sort(nodes, comparator);
            for (TreeNode node : nodes)
                sortChildren(node, comparator);
        }
    }

    protected void addRootNode(String id, Date dtUpdate, String keyword, NodeData data)
    {
        TreeNode node = new TreeNode<>(data);
        node.setParent(null);
        node.setName(id);
        node.setKeyword(keyword);
        node.setUpdateTime(dtUpdate);

        // The list and the index are created together, so they are either both null or both
        // present.
        if (nodesByPath == null)
        {
            nodesByPath = new LinkedHashMap<String, TreeNode>();
            nodes = new ArrayList<TreeNode>();
        }
        // A repeated id replaces the index entry while the list gains a second node, so removeNode
        // would then drop only the newer one.
        nodesByPath.put(id, node);
        nodes.add(node);
    }

    protected void removeNode(String id)
    {
        if (nodesByPath != null)
        {
            // Only top-level nodes are indexed, so an id belonging to a child node removes
            // nothing.
            TreeNode node = nodesByPath.remove(id);
            if (node != null)
                nodes.remove(node);
        }
    }

    protected void addChildNode(TreeNode parentNode, String path, Date dtUpdate, String keyword, NodeData data)
    {
        TreeNode childNode = new TreeNode<>(data);
        childNode.setParent(parentNode);
        childNode.setName(path);
        childNode.setKeyword(keyword);
        childNode.setUpdateTime(dtUpdate);
        // The child is not added to nodesByPath, so findNode cannot return it; it is reachable
        // only through its parent.
        parentNode.addChild(childNode);
    }

    protected TreeNode findNode(String id)
    {
        TreeNode ret = null;

        if (nodesByPath != null)
            ret = nodesByPath.get(id);
        return ret;
    }

    // Levels are joined with a backslash; only top-level nodes are indexed by path.
    protected TreeNode findOrCreatePath(TreeNode parent, String[] levels)
    {
        TreeNode node = parent;
        // Example: levels {"A","B"} with a null parent give the paths "A" and then "A\B". "A" is
        // looked up or created and indexed, then "A\B" is found or added as a child of it.
        String path = "";

        for (String level : levels)
        {
            if (path.length() == 0)
                path = level;
            else
                path += "\\" + level;

            if (nodesByPath != null)
            {
                if (node != null)
                {
                    TreeNode childNode = node.getChild(path);
                    if (childNode == null)
                    {
                        TreeValue data = new TreeValue(level);
                        childNode = new TreeNode<>(data);
                        childNode.setName(path);
                        childNode.setKeyword(level);
                        childNode.setParent(node);
                        node.addChild(childNode);
                    }
                    node = childNode;
                    continue;
                }

                // With no parent yet, the level is looked up in the index, and an existing
                // top-level node becomes the parent for the next level.
                node = nodesByPath.get(path);
                if (node != null)
                    continue;

                // The new top-level node falls through to be indexed and appended below.
                TreeValue data = new TreeValue(level);
                node = new TreeNode<>(data);
                node.setName(path);
                node.setKeyword(level);
            }
            else
            {
                // With no index yet, the level becomes a new node and an empty index and list are
                // created, so the node is added to both below; the parent argument is not
                // consulted on this path.
                TreeValue data = new TreeValue(level);
                node = new TreeNode<>(data);
                node.setName(path);
                node.setKeyword(level);

                nodesByPath = new LinkedHashMap<String, TreeNode>();
                nodes = new ArrayList<TreeNode>();
            }
            // Reached only for top-level nodes, since child levels continue before this point.
            nodesByPath.put(path, node);
            nodes.add(node);
        }
        return node;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FragmentActivity host = getActivity();
        // Subclass hooks receive the host as an ActivityListener, so a host without that interface
        // is rejected here.
        if (!(host instanceof ActivityListener))
            throw new IllegalArgumentException("host activity doit implémenter QCActionsListener");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Registered here and unregistered in onDestroy, so preference changes reach this fragment
        // while it is created.
        sharedPref.registerOnSharedPreferenceChangeListener(this);

        // createTreeAdapter returns null unless overridden; the null checks in the state-saving
        // callbacks cover that case.
        treeAdapter = createTreeAdapter(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        sharedPref.unregisterOnSharedPreferenceChangeListener(this);

        super.onDestroy();
    }

    protected TreeAdapter createTreeAdapter(Bundle savedInstanceState)
    {
        return null;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);

        if (treeAdapter != null)
            treeAdapter.restoreState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // The adapter writes its state into the bundle before super.onSaveInstanceState, and
        // onViewStateRestored gives it the same bundle back.
        if (treeAdapter != null)
            treeAdapter.saveState(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Detaches the listeners that onResume installs, so they are never left pointing at this
        // fragment between the two calls.
        if (searchView != null)
            searchView.setOnQueryTextListener(null);

        if (clearSearchView != null)
            clearSearchView.setOnClickListener(null);

        if (recyclerView != null)
            recyclerView.clearOnScrollListeners();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (searchView != null)
        {
            // Each text change reapplies the filter through getTreeAdapter; returning false leaves
            // SearchView's default handling in place.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
            {
                public boolean onQueryTextChange(String text)
                {
                    getTreeAdapter().applyFilter(text);
                    return false;
                }

                public boolean onQueryTextSubmit(String text)
                {
                    return false;
                }
            });

            if (clearSearchView != null)
            {
                clearSearchView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // After the field is hidden, the empty query reaches the listener above
                        // and clears the adapter's filter.
                        searchView.setVisibility(View.GONE);
                        searchView.setQuery("", true);
                    }
                });
            }
        }

        if (recyclerView != null)
            recyclerView.addOnScrollListener(new ScrollListener(this));
    }

    protected TreeAdapter getTreeAdapter()
    {
        return treeAdapter;
    }

    protected int getDisplayMode()
    {
        return displayMode;
    }

    protected void applyFilter()
    {
        // Nothing is sent before a node exists; otherwise the whole top-level list goes to the
        // adapter with the current query, or with null when there is no search field.
        if (nodes != null)
        {
            String query = null;
            if (searchView != null)
                query = searchView.getQuery().toString();
            treeAdapter.setSourceNodes(nodes, query);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // A display-mode change re-reads the setting before refreshing. Both sort keys also
        // trigger a refresh, but only while getActivity() returns a host.
        if (key.compareTo("preference_display_mode") == 0)
        {
            displayMode = SettingsFragment.getDisplayMode();
            if (getActivity() != null)
                onDataChanged();
        }
        if (key.compareTo(PreferenceStore.sortInboxFormToCompleteKey) == 0 && getActivity() != null)
            onDataChanged();
        if (key.compareTo(PreferenceStore.sortInboxTodoListKey) == 0 && getActivity() != null)
            onDataChanged();
    }

    /**
     * Shows or hides the search field.
     */
    protected void setSearchEnabled(boolean enabled)
    {
        if (searchView != null)
            searchView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    protected RecyclerView getRecyclerView()
    {
        return recyclerView;
    }

    public void clearTree()
    {
        if (DebugFlags.enabled)
            CrashLogger.getInstance().logNotice(logTag, "allocateNewListForTree");
        // Fresh empty collections replace both, so the old nodes are dropped rather than emptied
        // in place.
        nodes = new ArrayList<TreeNode>();
        nodesByPath = new LinkedHashMap<String, TreeNode>();
    }

    protected void setRecyclerView(RecyclerView recyclerView)
    {
        this.recyclerView = recyclerView;
        // The adapter and layout manager are set before onDataChanged, so the subclass's refresh
        // reaches a ready list.
        recyclerView.setAdapter(treeAdapter);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.recyclerView.setHasFixedSize(true);

        onDataChanged();
    }

    /**
     * Empty hook for subclasses to rebuild the tree; it is called from setRecyclerView and on
     * display-mode or sort preference changes.
     */
    protected void onDataChanged()
    {

    }

    @Override
    public void onNodeClick(View view, NodeTag nodeTag)
    {
        ActivityListener activityListener = (ActivityListener)getActivity();
        // Nothing is opened when there is no host or when the tag carries no node.
        if (activityListener != null && nodeTag != null)
        {
            TreeNode node = nodeTag.node;
            if (node != null)
                onNodeOpened(node, activityListener);
        }
    }

    @Override
    public boolean onLongClick(View view, NodeTag nodeTag)
    {
        ActivityListener activityListener = (ActivityListener)getActivity();
        if (activityListener != null)
        {
            TreeNode node = nodeTag.node;
            // Unlike onNodeClick, the node is passed to onNodeSelected without a null check.
            onNodeSelected(node, activityListener);
        }
        return false;
    }

    @Override
    public boolean onExpandChanged(View view, NodeTag nodeTag)
    {
        // The holder is cast to SelectionCallback and given the node's new expanded state; a null
        // holder is skipped.
        InboxItemBinder.SelectionCallback callback = (InboxItemBinder.SelectionCallback)nodeTag.holder;
        if (callback != null)
            callback.setExpanded(nodeTag.node.isExpanded());
        return false;
    }

    protected void onNodeOpened(TreeNode node, ActivityListener activityListener)
    {
    }

    protected void onNodeSelected(TreeNode node, ActivityListener activityListener)
    {

    }
}
