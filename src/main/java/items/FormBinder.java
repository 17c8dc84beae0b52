/*
 * Binds form rows from FormItem nodes to show the form name. Each bind sets a NodeTag, so the
 * listeners, installed once per holder, can hand the adapter the current node.
 */
package items;

import android.view.View;
import android.widget.TextView;

import app.tree.NodeBinder;
import app.tree.NodeTag;
import app.tree.TreeAdapter;
import app.tree.TreeNode;
import resources.R;

/**
 * Binds form rows. A tap or a long press selects the form (the fragment acts on selection only).
 */
public class FormBinder extends NodeBinder<FormBinder.FormHolder> {

    @Override
    public int getLayoutId() {
        return R.layout.choice_item;
    }

    @Override
    public FormHolder createViewHolder(TreeAdapter adapter, View view) {
        return new FormHolder(adapter, view);
    }

    @Override
    public void bindView(FormHolder holder, int position, TreeNode node) {
        NodeTag tag = new NodeTag(node);
        tag.holder = holder;
        holder.itemView.setTag(tag);
        // The node content must be a FormItem, or the cast fails.
        holder.nameView.setText(((FormItem) node.getContent()).choice.formName);
    }

    public static class FormHolder extends NodeBinder.NodeViewHolder {
        final TextView nameView;

        FormHolder(final TreeAdapter adapter, View view) {
            super(view);
            nameView = view.findViewById(R.id.choiceItemName);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A plain tap also calls handleLongClick, so taps and long presses reach the
                    // adapter the same way.
                    adapter.handleLongClick(v, (NodeTag) v.getTag());
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    adapter.handleLongClick(v, (NodeTag) v.getTag());
                    // Returning true consumes the long press, so no tap is fired after it.
                    return true;
                }
            });
        }
    }
}
