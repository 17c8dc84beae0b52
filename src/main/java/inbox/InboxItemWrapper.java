/*
 * Wraps an inbox item as tree node content, laid out with the same record_item row that
 * InboxHeaderBinder uses.
 */
package inbox;

import app.tree.NodeData;
import model.InboxItem;
import resources.R;

/**
 * Content of an inbox item row.
 */
public class InboxItemWrapper implements NodeData {
    public final InboxItem item;

    public InboxItemWrapper(InboxItem item) {
        this.item = item;
    }

    @Override
    public int getLayoutId() {
        return R.layout.record_item;
    }
}
