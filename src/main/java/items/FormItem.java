package items;

import app.tree.NodeData;
import resources.R;

/**
 * Content of a form row of the forms tree.
 */
public class FormItem implements NodeData {
    public final ChoiceItem choice;

    public FormItem(ChoiceItem choice) {
        this.choice = choice;
    }

    @Override
    public int getLayoutId() {
        return R.layout.choice_item;
    }
}
