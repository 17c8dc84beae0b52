/*
 * Backs an expandable list of declarations grouped by form name. setGroups replaces the group
 * list, and setChildren stores each form's declarations in a map keyed by form name. A group
 * therefore shows no children until its list has been supplied, and both calls refresh the view.
 * Every child lookup goes through childrenOf, which turns the group position into its form name
 * and then into the stored list. Child rows pass taps and long presses to the DeclarationListener
 * with the declaration id.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.c2s.quickconnectapp.api.olddeclaration.DeclarationCountByFormName;
import com.c2s.quickconnectapp.api.olddeclaration.DeclarationViewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listener.DeclarationListener;

/**
 * Past declarations: one group per form name with its count, the declarations of the form as
 * children (loaded when the group opens). A tap opens a declaration, a long press duplicates it.
 */
public class DeclarationAdapter extends BaseExpandableListAdapter {
	private final LayoutInflater inflater;
	private final DeclarationListener listener;
	private List<DeclarationCountByFormName> groups = new ArrayList<>();
	private final Map<String, List<DeclarationViewer>> children = new HashMap<>();

	public DeclarationAdapter(Context context, DeclarationListener listener) {
		this.inflater = LayoutInflater.from(context);
		this.listener = listener;
	}

	public void setGroups(List<DeclarationCountByFormName> groups) {
		// A null list is replaced by an empty one, so getGroupCount and getGroupView never
		// dereference null.
		this.groups = groups != null ? groups : new ArrayList<DeclarationCountByFormName>();
		notifyDataSetChanged();
	}

	public void setChildren(String formName, List<DeclarationViewer> declarations) {
		// A null list may be stored here, and childrenOf then reports the group as empty. A second
		// call for the same form name replaces the earlier list.
		children.put(formName, declarations);
		notifyDataSetChanged();
	}

	private List<DeclarationViewer> childrenOf(int groupPosition) {
		// A form name never loaded, or mapped to null, yields an empty list, so getChildrenCount
		// returns 0 instead of throwing.
		List<DeclarationViewer> list = children.get(groups.get(groupPosition).formName);
		return list != null ? list : new ArrayList<DeclarationViewer>();
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childrenOf(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childrenOf(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are only positions and are not tied to the data, and hasStableIds accordingly
		// reports false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		((TextView) view.findViewById(android.R.id.text1)).setText(groups.get(groupPosition).toString());
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		final DeclarationViewer declaration = childrenOf(groupPosition).get(childPosition);
		((TextView) view.findViewById(android.R.id.text1)).setText(declaration.stringExtract);
		((TextView) view.findViewById(android.R.id.text2)).setText(declaration.getEditedAt());
		// Listeners are set on every bind because a recycled row would otherwise keep the previous
		// declaration's listener.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDeclarationSelected(declaration.id);
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				listener.onSearchResult(declaration.id);
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
