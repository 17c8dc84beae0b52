/*
 * Base for per-layout row binders: TreeAdapter picks the binder whose getLayoutId equals a row's
 * layout id to create and bind holders.
 */
package app.tree;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class NodeBinder<VH extends RecyclerView.ViewHolder> implements NodeData {

    public abstract void bindView(VH vh, int i, TreeNode treeNode);

    public abstract VH createViewHolder(TreeAdapter treeAdapter, View view);


    public static class NodeViewHolder extends RecyclerView.ViewHolder {
        public NodeViewHolder(View view) {
            super(view);
        }
    }


}
