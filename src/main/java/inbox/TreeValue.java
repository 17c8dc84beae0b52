package inbox;

import app.tree.NodeData;
import resources.R;

/**
 * Content of a folder row: one level of a path.
 */
public class TreeValue implements NodeData {
    public final String level;

    public TreeValue(String level) {
        this.level = level;
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item;
    }
}
