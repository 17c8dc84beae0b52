package app.form.value;

/**
 * Base class of all typed values
 * @param <T> data type of value
 */
public class TypedValue2<T> extends Value {

    public T value;

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        // A null payload prints the full class name, e.g. "class app.form.value.CharValue : null";
        // otherwise the simple name is used.
        Object q = this.getValue();
        if(q == null) {
            return String.format("%1$s : null", this.getClass().toString());
        }
        return String.format("%1$s : %2$s", this.getClass().getSimpleName(), q.toString());
    }
}
