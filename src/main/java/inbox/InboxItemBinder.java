/*
 * Binds folder rows. The label shows the node's keyword, optionally with its leaf count, and the
 * icon shows whether the node is expanded. The tag set at bind time lets the click listener,
 * installed once per holder, pass the current node to the adapter's handleExpandClick.
 */
package inbox;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.tree.NodeBinder;
import app.tree.NodeTag;
import app.tree.TreeAdapter;
import app.tree.TreeNode;
import resources.R;

/**
 * Binds folder rows: a tap expands or collapses the folder.
 */
public class InboxItemBinder extends NodeBinder<InboxItemBinder.SelectionCallback> {
    /** Adds the number of items of the folder to its name. */
    private final boolean showCount;

    public InboxItemBinder(boolean showCount) {
        this.showCount = showCount;
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item;
    }

    @Override
    public SelectionCallback createViewHolder(TreeAdapter adapter, View view) {
        return new SelectionCallback(adapter, view);
    }

    @Override
    public void bindView(SelectionCallback holder, int position, TreeNode node) {
        NodeTag tag = new NodeTag(node);
        tag.holder = holder;
        holder.itemView.setTag(tag);
        // With showCount, a folder "Work" with 4 leaves reads "Work (4)".
        holder.labelView.setText(showCount ? node.getKeyword() + " (" + node.countLeaves() + ")" : node.getKeyword());
        // Set on each bind because a recycled holder may still show another folder's state.
        holder.setExpanded(node.isExpanded());
    }

    /**
     * Folder row holder; shows the expanded state of its folder.
     */
    public static class SelectionCallback extends NodeBinder.NodeViewHolder {
        final TextView labelView;
        final ImageView iconView;

        /**
         * The view lookups run once per holder, not on each bind.
         */
        SelectionCallback(final TreeAdapter adapter, View view) {
            super(view);
            labelView = view.findViewById(R.id.itemLabel);
            iconView = view.findViewById(R.id.itemIcon);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.handleExpandClick(v, (NodeTag) v.getTag());
                }
            });
        }

        public void setExpanded(boolean expanded) {
            // Less icon when expanded, more icon when collapsed.
            iconView.setImageResource(expanded ? R.drawable.ic_expand_less_black_24dp : R.drawable.ic_expand_more_black_24dp);
        }
    }
}
