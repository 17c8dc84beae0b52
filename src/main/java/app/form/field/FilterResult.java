/*
 * Carries a filter's input to a field, and the field's result and applied flag back.
 */
package app.form.field;

public class FilterResult {
    public Object result;
    public boolean applied;
    public Object input;

    public FilterResult(Object object) {
        this.input = object;
    }
}
