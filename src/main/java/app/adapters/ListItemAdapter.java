/*
 * Shows a flat list of choice tree nodes. Each row has its label, a count of selected filters when
 * that count is above zero, an icon shown only for non-leaf nodes, and a background colour marking
 * selected nodes. The caller's list is used directly, so getCount and getItem follow its current
 * contents.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.form.field.ChoiceTreeNode;
import app.resources3.ColorRes;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;

public class ListItemAdapter extends BaseAdapter {
    private List<ChoiceTreeNode> items;
    private LayoutInflater inflater;
    private Context context;

    private int selectedColor;
    private int normalColor;

    public ListItemAdapter(Context context, List<ChoiceTreeNode> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        loadColors();
    }

    /**
     * The two colours are read once at construction and reused for every row.
     */
    private void loadColors() {
        selectedColor = context.getResources().getColor(ColorRes.selectedBackground);
        normalColor = context.getResources().getColor(ColorRes.normalBackground);
    }

    @Override
    public ChoiceTreeNode getItem(int i) {
        return items.get(i);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * A recycled row is reused as is; every field is reset here, so no state leaks between nodes.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View v = view;
        if (v == null)
            v = inflater.inflate(LayoutRes.listItem, parent, false);

        ChoiceTreeNode item = getItem(position);
        int filtersSelected = item.getSelectedCount();

        ImageView imgView = (ImageView) v.findViewById(ResourceIds.itemIcon);
        TextView textView = (TextView) v.findViewById(ResourceIds.itemLabel);

        String label = item.getLabel();
        // A node labelled "Size" with 2 selected shows "Size (2 )".
        if (filtersSelected > 0) {
            label += " (" + filtersSelected;
            label += " )";
        }
        textView.setText(label);

        imgView.setVisibility(item.isLeaf() ? View.GONE : View.VISIBLE);
        int backgroundColor = item.isSelected() ? selectedColor : normalColor;
        v.setBackgroundColor(backgroundColor);

        return v;
    }
}
