/*
 * Shows the forms published by an I18nListViewModel as a selectable tree, either as a flat list or
 * grouped into folders built from each form's path. onDataChanged subscribes to the model's
 * translated list. Each update either swaps the list for an empty message or rebuilds the tree
 * through showForms, which clears, fills, sorts and filters it using helpers inherited from
 * TreeListFragment. onNodeSelected hands the chosen form's choice to the ActivityListener it
 * receives.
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

import app.crashlog.CrashLogger;
import items.FormBinder;
import items.FormItem;
import inbox.InboxItemBinder;
import listeners.ActivityListener;
import items.ChoiceItem;
import res.IdRes;
import app.resources3.LayoutRes;
import app.tree.NodeBinder;
import app.tree.TreeAdapter;
import app.tree.TreeNode;
import app.velsatro.I18nListViewModel;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class FormsListFragment extends TreeListFragment {

	@SuppressWarnings("WeakerAccess")
	public static long			listPageId	= 1002;

	private I18nListViewModel	unboundFormsModel;
	private TextView			emptyView;

	public FormsListFragment() {
		pageId = listPageId;
	}

	@Override
	protected TreeAdapter createTreeAdapter(Bundle savedInstanceState) {
		// Form nodes and inbox nodes each get their own binder, and MODE_MULTIPLE is passed so the
		// adapter runs in its multiple mode; the saved bundle is applied before the listener is
		// attached.
		TreeAdapter adapter = new TreeAdapter(this.logTag, Arrays.asList(new NodeBinder[] {
				new FormBinder(), new InboxItemBinder(false)
		}), TreeAdapter.MODE_MULTIPLE);
		adapter.restoreState(savedInstanceState);
		adapter.setOnNodeEventListener(this);
		return adapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(LayoutRes.fragment_forms_list, container, false);
		emptyView = (TextView) view.findViewById(IdRes.forms_empty);
		searchView = (SearchView) view.findViewById(IdRes.search_view);

		if (searchView != null) {
			clearSearchView = searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
		}

		setRecyclerView((RecyclerView) view.findViewById(IdRes.forms_list));

		setHasOptionsMenu(true);

		return view;
	}

	/**
	 * Add forms as single level list or as a tree built from their path.
	 * 
	 * @param nested
	 *            true if path structure, false for "flat" list mode.
	 */
	private void showForms(List<ChoiceItem> forms, boolean nested) {

		// The tree is emptied first, so each update from the model replaces the previous nodes
		// rather than adding to them.
		clearTree();

		Iterator<ChoiceItem> iter = forms.iterator();

		if (nested) {
			// structuration en sous répertoire automatisé du choice item
			while (iter.hasNext()) {
				ChoiceItem item = iter.next();
				String text = item.path;
				if (TextUtils.isEmpty(text)) {
					addRootNode(item.formId, null, item.formName, new FormItem(item));
				}
				else {
					// The regex matches one backslash, so a path "A\B" gives parts ["A","B"]; the
					// node returned by findOrCreatePath for those parts becomes the form's parent.
					String[] parts = text.split("\\\\");
					addChildNode(findOrCreatePath(null, parts), item.formId, null, item.formName, new FormItem(item));
				}
			}
		}
		else {

			while (iter.hasNext()) {
				ChoiceItem item = iter.next();
				addRootNode(item.formId, null, item.formName, new FormItem(item));
			}

		}

		// Sorting and then filtering run after every node is added, so the current search text is
		// applied again to the new content.
		sortAll(0);
		applyFilter();
	}

	@Override
	protected void onDataChanged() {
		// The provider is scoped to this fragment, so the model lives as long as the fragment and
		// not as long as the host activity.
		this.unboundFormsModel = new ViewModelProvider(this).get(I18nListViewModel.class);
		this.unboundFormsModel.getTranslatedList()
				.observe(this, new Observer<List<ChoiceItem>>() {

					@Override
					public void onChanged(List<ChoiceItem> choiceItems) {
						CrashLogger.getInstance().logNotice(logTag, "getAllUnboundFormsForList onDataChanged");

						// For an empty list the tree is not cleared; it keeps its previous nodes
						// but stays hidden behind emptyView.
						if (choiceItems.size() != 0) {
							getRecyclerView().setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.INVISIBLE);
							// A display mode of 1 selects the path-based tree; any other value
							// gives the flat list.
							showForms(choiceItems, getDisplayMode() == 1);
						}
						else {
							getRecyclerView().setVisibility(View.INVISIBLE);
							emptyView.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	@Override
	protected void onNodeSelected(TreeNode selectedNode, ActivityListener listener) {
		// Nodes whose content is null or holds no choice are ignored, so selecting one sends
		// nothing to the listener.
		FormItem formItem = (FormItem) selectedNode.getContent();
		if (formItem != null && formItem.choice != null) listener.onFormSelected(formItem.choice);
	}
}
