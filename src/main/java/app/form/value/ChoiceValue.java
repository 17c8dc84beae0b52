/*
 * Wraps one choice as a form value. invoke maps numbered method ids to the choice's value, its
 * label or a named property, and returns null for every id when no choice is held.
 */
package app.form.value;

import com.c2s.formlib.model.items.Choice;

import java.util.List;
import java.util.Locale;

public class ChoiceValue extends TypedValue2<Choice> {

    public ChoiceValue(Choice c) {
        value = c;
    }

    public static Value invokeStatic(final int methodId, List<Value> parameters) {
        // there is no static method
        return null;
    }

    // Returns the choice property named by the first argument
    private String getProperty(List<Value> qcsValues) {
        // The name is lowercased with Locale.ROOT so its casing does not depend on the device
        // locale; a non-string argument yields an empty string.
        Value pathValue = qcsValues.get(0);
        if (pathValue instanceof StringValue) {
            StringValue q = (StringValue) pathValue;
            String propertyName = (String) q.getValue();
            return this.value.getPropertyValue(propertyName.toLowerCase(Locale.ROOT));
        }
        return "";
    }

    public Value invoke(int methodId, List<Value> parameters) {
        // if value is null, all methods return null
        if (value == null) {
            return null;
        }
        switch(methodId) {
            case 1:
                return new StringValue(this.value.getChoiceValue());
            // Ids 2 and 3 both return the label.
            case 2:
                return new StringValue(this.value.getLabel());
            case 3:
                return new StringValue(this.value.getLabel());
            case 4:
                return new StringValue(getProperty(parameters));
        }
        return null;
    }
}
