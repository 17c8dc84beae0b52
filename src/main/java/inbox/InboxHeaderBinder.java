/*
 * Binds inbox item rows. Each bind gives the row a NodeTag for its node and holder. The click
 * listeners, installed once per holder, read that tag back and route taps to the adapter's
 * handleItemClick and long presses to its handleLongClick.
 */
package inbox;

import android.view.View;
import android.widget.TextView;

import app.tree.NodeBinder;
import app.tree.NodeTag;
import app.tree.TreeAdapter;
import app.tree.TreeNode;
import resources.R;
import util.DateUtils;

/**
 * Binds inbox item rows (subject, folder, date): a tap opens the item, a long press
 * selects it.
 */
public class InboxHeaderBinder extends NodeBinder<InboxHeaderBinder.ItemHolder> {

    @Override
    public int getLayoutId() {
        return R.layout.record_item;
    }

    @Override
    public ItemHolder createViewHolder(TreeAdapter adapter, View view) {
        return new ItemHolder(adapter, view);
    }

    @Override
    public void bindView(ItemHolder holder, int position, TreeNode node) {
        // A fresh tag on each bind keeps a recycled view pointing at its current node, so the
        // listeners act on the row now shown.
        NodeTag tag = new NodeTag(node);
        tag.holder = holder;
        holder.itemView.setTag(tag);
        // Nodes bound here must hold an InboxItemWrapper, or the cast fails.
        InboxItemWrapper content = (InboxItemWrapper) node.getContent();
        holder.titleView.setText(content.item.subject);
        holder.subtitleView.setText(content.item.folderPath);
        // A missing send date leaves the date empty instead of showing stale text from a recycled
        // view.
        holder.dateView.setText(content.item.sentAt != null ? DateUtils.formatDateTime(content.item.sentAt) : "");
    }

    public static class ItemHolder extends NodeBinder.NodeViewHolder {
        final TextView titleView;
        final TextView subtitleView;
        final TextView dateView;

        ItemHolder(final TreeAdapter adapter, View view) {
            super(view);
            titleView = view.findViewById(R.id.recordItemTitle);
            subtitleView = view.findViewById(R.id.recordItemSubtitle);
            dateView = view.findViewById(R.id.recordItemDate);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.handleItemClick(v, (NodeTag) v.getTag());
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    adapter.handleLongClick(v, (NodeTag) v.getTag());
                    // Returning true consumes the long press, so no tap follows it.
                    return true;
                }
            });
        }
    }
}
