/*
 * Shows inbox items as a tree under three root folders whose names come from string resources, and
 * opens an item when its node is selected or opened. onDataChanged observes the view model's list,
 * and each change rebuilds the tree through populateInbox. populateInbox files every item by
 * inboxType, optionally under its own sub-path, then sorts or removes folders in
 * updateSectionStates and reapplies the filter. The adapter, recycler view and search view are set
 * up in createTreeAdapter and onCreateView. The empty-text view from onCreateView must exist
 * before the first data change is handled.
 */
package com.c2s.quickconnectapp.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import app.AppStrings;
import res.IdRes;
import app.resources3.LayoutRes;
import app.core.BaseApplication;
import inbox.InboxHeaderBinder;
import inbox.InboxItemBinder;
import inbox.InboxItemWrapper;
import listeners.ActivityListener;
import app.crashlog.CrashLogger;
import model.InboxItem;
import searchres.SearchViewIds;
import app.preferences.PreferenceStore;
import app.tree.NodeBinder;
import app.tree.TreeAdapter;
import app.tree.TreeNode;
import app.velsatro.InboxViewModel;

/**
 * Liste de la boîte de réception, répartie dans trois dossiers.
 */
public class InboxFragment extends TreeListFragment
{
    /**
     * The constructor copies this into the inherited pageId, so every instance of this fragment
     * reports the same page id.
     */
    public static long sectionId = 1003;
	
	private TextView emptyView;
	private InboxViewModel viewModel;

	public InboxFragment()
	{
		pageId = sectionId;
	}

	/**
	 * Rebuilds the tree from scratch. With flat true, an item with inboxType 0 and folderPath
	 * "A\B" lands at [inbox, A, B]: the path is joined with one backslash and split back on it,
	 * since the regex \\\\ matches a single backslash. With flat false, every item goes straight
	 * under its root folder.
	 */
	private void populateInbox(List<InboxItem> items, boolean flat)
	{
		// Reset tree
		clearTree();

		String[] folders = getFolderNames();

		// Create the root folders
		String[] rootPath = new String[1];
		// All three roots are created before any item is placed, so a root exists even when no
		// item targets it; updateSectionStates then removes those left empty.
		for (String s : folders)
		{
			rootPath[0] = s;
			findOrCreatePath(null, rootPath);
		}
		
		for(InboxItem item : items)
		{
			String targetFolder;
			// inboxType 1 goes to the form-to-complete folder and 2 to the to-do folder; any other
			// value, including 0 or a negative one, goes to the inbox folder.
			if (item.inboxType == 1) {
				targetFolder = folders[1];
			} else if (item.inboxType == 2) {
				targetFolder = folders[2];
			} else {
				targetFolder = folders[0];
			}

			// Sub-folders are only added when requested
			if (flat)
			{
				if (!TextUtils.isEmpty(item.folderPath))
				{
					targetFolder += "\\" + item.folderPath;

				}
			}

			// The wrapper stored as node content is what onNodeSelected and onNodeOpened later
			// cast back to reach the item.
			this.addChildNode(findOrCreatePath(null, targetFolder.split("\\\\")), item.id, item.sentAt, item.subject, new InboxItemWrapper(item));
		}

		// Responsive sorting when preferences change
		updateSectionStates();

		applyFilter();
	}

	/**
	 * Index order matters: 0 is the inbox, 1 form-to-complete and 2 to-do, and both populateInbox
	 * and updateSectionStates index into this array.
	 */
	private String[] getFolderNames()
	{
		String[] folders =
				{
						getString(AppStrings.folderInbox),
						getString(AppStrings.folderFormToComplete),
						getString(AppStrings.folderTodo)
				};
		return  folders;
	}

	// Sorts each folder, or removes it when it has no children
	private void updateSectionStates() {
		// Each preference only picks the sort argument for its folder: 0 when set, 3 otherwise.
		boolean sortForm = PreferenceStore.isSortInboxFormToComplete(BaseApplication.getInstance());
		boolean sortTodo = PreferenceStore.isSortInboxTodoList(BaseApplication.getInstance());

		String[] folders = getFolderNames();

		TreeNode form = findNode(folders[1]);
		if (form != null) {
			List<?> children = form.getChildren();
			if (children == null || children.isEmpty()) {
				removeNode(folders[1]);
			} else {
				sortNode(form, sortForm ? 0 : 3);
			}
		}

		TreeNode todo = findNode(folders[2]);
		if (todo != null) {
			List<?> children = todo.getChildren();
			if (children == null || children.isEmpty()) {
				removeNode(folders[2]);
			} else {
				sortNode(todo, sortTodo ? 0 : 3);
			}
		}

		// The inbox folder always uses the same sort order
		TreeNode inbox = findNode(folders[0]);
		if (inbox != null) {
			List<?> children = inbox.getChildren();
			if (children == null || children.isEmpty()) {
				removeNode(folders[0]);
			} else {
				sortNode(inbox, 3);
			}
		}
	}

	@Override
	protected void onDataChanged()
	{
		// ViewModelProvider scoped to this fragment hands back the same InboxViewModel while the
		// fragment lives, and the observer is bound to the fragment's lifecycle.
		viewModel = new ViewModelProvider(this).get(InboxViewModel.class);

		viewModel.getInboxList().observe(this, new Observer<List<InboxItem>>()
		{
			@Override
			public void onChanged(List<InboxItem> myInboxDatas)
			{

				CrashLogger.getInstance().logNotice(logTag, "getAllInboxDataForList onDataChanged");
				// An empty list hides the recycler view and shows the empty text, leaving the tree
				// as it was, since populateInbox is not called.
				if (myInboxDatas.size() != 0) {
					// Display mode 1 shows the items in their sub-folders
					if(getDisplayMode() == 1)
					{
						populateInbox(myInboxDatas, true);
					}
					else {
						populateInbox(myInboxDatas, false);
					}
					getRecyclerView().setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.INVISIBLE);
				} else {
					getRecyclerView().setVisibility(View.INVISIBLE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

    public void resetList()
    {
        // Reloads the adapter's persisted keys, then returns the list to its first row.
        getTreeAdapter().reloadPersistedKeys();
        getRecyclerView().scrollToPosition(0);
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View rootView = inflater.inflate(LayoutRes.inboxFragment, container, false);
		emptyView = (TextView) rootView.findViewById(IdRes.emptyText);
		// searchView and clearSearchView are inherited fields; the clear button is looked up
		// inside the search view, so it is only set when the layout has one.
		searchView = (SearchView) rootView.findViewById(IdRes.searchView);
		if (searchView != null) {
			clearSearchView = searchView.findViewById(SearchViewIds.clearButton);
		}
		setRecyclerView((RecyclerView)rootView.findViewById(IdRes.recyclerView));

		setSearchEnabled(true);
		
		return rootView;
	}

	@Override
	protected TreeAdapter createTreeAdapter(Bundle savedInstanceState) {
		// Two binders are registered, one for folder headers and one for inbox items.
		List<NodeBinder> binders = Arrays.asList(new NodeBinder[] {new InboxHeaderBinder(), new InboxItemBinder(true)});
		TreeAdapter adapter = new TreeAdapter(logTag, binders, TreeAdapter.MODE_SINGLE);
		// The form-to-complete and to-do folder names are given to the adapter as its empty texts.
		adapter.setEmptyText(getString(AppStrings.folderFormToComplete), getString(AppStrings.folderTodo));
		adapter.setOnNodeEventListener(this);
		return adapter;
	}

	@Override
	protected void onNodeSelected(TreeNode node, ActivityListener activityListener) {
		// Selection passes the whole item to the listener, whereas onNodeOpened passes only its
		// id; a node whose wrapper or item is null is ignored.
		InboxItemWrapper inbox = (InboxItemWrapper)node.getContent();
		if (inbox != null && inbox.item != null) {
			activityListener.openInboxItem(inbox.item);
		}
	}

	@Override
	protected void onNodeOpened(TreeNode node, ActivityListener activityListener) {
		InboxItemWrapper inbox = (InboxItemWrapper)node.getContent();
		if (inbox != null && inbox.item != null) {
			activityListener.openInboxItemById(inbox.item.id);
		}
	}
}
