/*
 * Wraps a list of choices as a form value and exposes its size, single entries and a joined label
 * string through numbered method ids passed to invoke.
 */
package app.form.value;

import com.c2s.formlib.model.items.Choice;
import com.c2s.formlib.model.items.ChoiceList;

import java.util.List;

public class ChoiceListValue extends TypedValue2<ChoiceList> {

    /**
     * Stores a new ChoiceList filled with addAll from the argument, rather than the argument
     * itself.
     */
    public ChoiceListValue(ChoiceList choiceList) {
        value = new ChoiceList();
        value.addAll(choiceList);
    }

    public static Value invokeStatic(final int methodId, List<Value> parameters) {
        // there are no static methods
        return null;
    }

    private Value getChoice(List<Value> arguments) {
        // The first argument must be an IntValue, and its number indexes the list directly.
        int index = ((IntValue)arguments.get(0)).value;
        Choice c = value.get(index);
        return new ChoiceValue(c);
    }

    /**
     * Joins non-null entries with ", " and uses the choice value when a label is empty, so labels
     * "Red" and "" (value "b") give "Red, b". The counter i counts only appended entries, so a
     * leading null adds no separator. An empty list gives an empty string.
     */
    private String formatLabels() {
        if (this.value.size() > 0) {
            StringBuilder postRes = new StringBuilder();
            int i = 0;
            for (Choice c : this.value) {
                if (c == null) continue;
                if (i > 0) {
                    postRes.append(", ");
                }
                ++i;
                postRes.append(c.getLabel().isEmpty() ? c.getChoiceValue() : c.getLabel());
            }
            return postRes.toString();
        }
        return "";
    }

    public Value invoke(int methodId, List<Value> parameters) {
        switch(methodId) {
            // Ids 1 and 2 both return the size; unknown ids return null.
            case 1:
            case 2:
                return new IntValue(value.size());
            case 3:
                return getChoice(parameters);
            case 4:
                return new StringValue(formatLabels());
        }
        return null;
    }
}
