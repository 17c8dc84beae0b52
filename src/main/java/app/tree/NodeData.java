package app.tree;

/**
 * Content of a tree row. The layout id doubles as the adapter's view type and selects the
 * NodeBinder that binds the row.
 */
public interface NodeData {

    int getLayoutId();
}
