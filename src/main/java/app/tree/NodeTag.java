/*
 * Holds a row's node and holder; the id-only form leaves node null, which TreeAdapter's handlers
 * ignore.
 */
package app.tree;

public class NodeTag {
    public NodeBinder.NodeViewHolder holder;
    public long nodeId;
    public TreeNode node;

    public NodeTag(TreeNode treeNode) {
        this.node = treeNode;
    }

    public NodeTag(long j) {
        this.nodeId = j;
        this.node = null;
    }
}
