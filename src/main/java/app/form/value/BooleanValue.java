/*
 * Wraps a boolean as a form value and compares it with other values. The static toBoolean helper
 * turns any value into a BooleanValue through BooleanConverter. equalTo lets a boolean match
 * another boolean or a numeric value, where a non-zero number counts as true. A false value
 * reports itself as null.
 */
package app.form.value;

import util.BooleanConverter;

public class BooleanValue extends TypedValue2<Boolean> {
    public static StringValue TRUE_STRING = new StringValue("true");
    public static StringValue FALSE_STRING = new StringValue("false");

    public static BooleanValue TRUE = new BooleanValue(true);
    public static BooleanValue FALSE = new BooleanValue(false);

    public BooleanValue(boolean value) {
        this.value = value;
    }

    /**
     * A null reference or the shared NULL sentinel yields false without calling the converter;
     * otherwise the wrapped object goes to BooleanConverter with false as its second argument.
     */
    public static Value toBoolean(final Value o) {
        if (o != null && o != NULL) {
            return new BooleanValue(BooleanConverter.toBoolean(o.getValue(), false));
        }
        return new BooleanValue(false);
    }

    @Override
    public boolean equalTo(final Value o) {
        // NULL is equal to NULL
        if (this == NULL) {
            return o == NULL;
        }
        if (o == NULL) {
            return false;
        }

        // Boolean values:
        if (o instanceof BooleanValue) {
            if (((BooleanValue)o).value == null) {
                return false;
            }
            return this.value == ((BooleanValue)o).value;
        }

        // for numeric types: true <=> non-zero, false <=> 0
        if (o instanceof IntValue) {
            if (((IntValue)o).value == null) {
                return false;
            }
            return this.value == (((IntValue)o).value != 0);
        }

        if (o instanceof DoubleValue) {
            if (((DoubleValue)o).value == null) {
                return false;
            }
            return this.value == (((DoubleValue)o).value != 0);
        }

        if (o instanceof LongValue) {
            if (((LongValue)o).value == null) {
                return false;
            }
            return this.value == (((LongValue)o).value != 0);
        }

        return false;
    }

    @Override
    public boolean isNull() {
        return !this.value;
    }
}
