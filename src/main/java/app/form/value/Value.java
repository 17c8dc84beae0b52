/*
 * Base of all form values and home of the shared NULL sentinel. Every operator here returns
 * Value.NULL, and subclasses override the ones they support.
 */
package app.form.value;

public class Value {

    /**
     * Sentinel for a missing value; checks compare by identity, so only this instance counts as
     * NULL.
     */
    public static Value NULL = new Value();

    public Value add(final Value value) {
        return Value.NULL;
    }

    public Value divide(final Value value) {
        return Value.NULL;
    }

    public Object getValue() {
        return null;
    }

    public Value greaterOrEqual(final Value value) {
        return Value.NULL;
    }

    public Value greaterThan(final Value value) {
        return Value.NULL;
    }

    /**
     * NULL equals only NULL. Any other two values are equal when their wrapped objects are both
     * null or equal by equals, whatever their subclasses.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof Value) {
            Value q= (Value) other;
            if (this == NULL) {
                return q == NULL;
            }
            if (q == NULL) {
                return false;
            }
            return getValue() == null ? q.getValue() == null : getValue().equals(q.getValue());
        }
        return false;
    }

    /**
     * The base rule treats only NULL and NULL as equal; subclasses add type-specific matching.
     */
    public boolean equalTo(final Value value) {
        return this == NULL && value == NULL;
    }

    public boolean isNull() {
        return this == NULL;
    }

    public Value lessOrEqual(final Value value) {
        return Value.NULL;
    }

    public Value lessThan(final Value value) {
        return Value.NULL;
    }

    public Value modulo(Value value) {
        return Value.NULL;
    }

    public Value multiply(Value value) {
        return Value.NULL;
    }

    public Value negate() {
        return Value.NULL;
    }

    @Override
    public String toString() {
        if(this == NULL) {
            return String.format("%1$s : QCSNull", this.getClass().getSimpleName());
        } else {
            return super.toString();
        }
    }

}
