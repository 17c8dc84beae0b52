package app.form.value;

/**
 * Value wrapping an arbitrary object.
 */
public class ObjectValue extends TypedValue2<Object> {
    /**
     * Stores the reference as given; the object is neither converted nor copied.
     */
    public ObjectValue(Object value) {
        this.value = value;
    }
}
