/*
 * Wraps a double so it can take part in arithmetic, ordering, equality and a text method with the
 * int, long and double value classes. Each binary operator tests the right operand's class in turn
 * and unboxes both sides. Every matched arithmetic case returns a DoubleValue, because Java widens
 * an int or long to double when it is mixed with one. A right operand of any other type gives
 * Value.NULL from arithmetic but a BooleanValue false from comparisons, so an unsupported
 * comparison reads the same as a false one.
 */
package app.form.value;

import java.util.List;
import util.NumberConverter;

/**
 * Numerical value of the double type.
 */
public class DoubleValue extends TypedValue2<Double> {
    public DoubleValue(double value) {
        this.value = value;
    }

    public static Value fromValue(Value base) {
        // A null or Value.NULL source becomes 0.0 rather than Value.NULL, unlike
        // IntValue.fromValue. Any other source goes through NumberConverter on its raw getValue()
        // object.
        return base == null || base == Value.NULL ? new DoubleValue(0) : new DoubleValue(NumberConverter.toDouble(base.getValue()));
    }

    //////Builtin class implementation function below //////////////

    public static Value callStatic(int methodId, List<Value> args) {
        // No static methods are defined for this type, so every id returns null.
        return null;
    }

    /**
     * Calls the addition operation.
     *
     * @return The execution result.
     */
    @Override
    public Value add(Value right) {
        if (right instanceof DoubleValue) {
            DoubleValue r = (DoubleValue) right;
            // Double addition follows IEEE rules: 1e308 + 1e308 gives Infinity rather than
            // wrapping, and a NaN on either side yields NaN.
            return new DoubleValue(value + r.value);
        }
        if (right instanceof IntValue) {
            IntValue r = (IntValue) right;
            return new DoubleValue(value + r.value);
        }
        if (right instanceof LongValue) {
            LongValue r = (LongValue) right;
            return new DoubleValue(value + r.value);
        }
        return Value.NULL;
    }

    /**
     * Calls the division operation.
     *
     * @return The execution result.
     */
    @Override
    public Value divide(Value right) {
        if (right instanceof DoubleValue) {
            DoubleValue r = (DoubleValue) right;
            // Floating division never throws: 1.0 / 0.0 is Infinity and 0.0 / 0.0 is NaN, and a
            // NaN then compares false in the ordering methods below.
            return new DoubleValue(value / r.value);
        }
        if (right instanceof IntValue) {
            IntValue r = (IntValue) right;
            // A zero int divisor still gives Infinity or NaN, because the int is widened and the
            // division happens in double arithmetic.
            return new DoubleValue(value / r.value);
        }
        if (right instanceof LongValue) {
            LongValue r = (LongValue) right;
            // Longs above 2^53 lose precision when widened, so 9007199254740993L takes part as
            // 9007199254740992.0.
            return new DoubleValue(value / r.value);
        }
        return Value.NULL;
    }

    /**
     * Calls the greaterOrEqual operation.
     *
     * @return The execution result.
     */
    @Override
    public Value greaterOrEqual(Value right) {
        if (right instanceof DoubleValue) {
            DoubleValue r = (DoubleValue) right;
            // Both sides are unboxed before comparing, and with a NaN on either side each of the
            // four ordering operators returns false.
            return new BooleanValue(value >= r.value);
        }
        if (right instanceof IntValue) {
            IntValue r = (IntValue) right;
            return new BooleanValue(value >= r.value);
        }
        if (right instanceof LongValue) {
            LongValue r = (LongValue) right;
            return new BooleanValue(value >= r.value);
        }
        return new BooleanValue(Boolean.FALSE);
    }

    /**
     * Calls the greaterThan operation.
     *
     * @return The execution result.
     */
    @Override
    public Value greaterThan(Value right) {
        if (right instanceof DoubleValue) {
            DoubleValue r = (DoubleValue) right;
            return new BooleanValue(value > r.value);
        }
        if (right instanceof IntValue) {
            IntValue r = (IntValue) right;
            return new BooleanValue(value > r.value);
        }
        if (right instanceof LongValue) {
            LongValue r = (LongValue) right;
            return new BooleanValue(value > r.value);
        }
        return new BooleanValue(Boolean.FALSE);
    }

    /**
     * Calls the equalTo operation.
     *
     * @return The execution result.
     */
    @Override
    public boolean equalTo(Value other) {
        // When this side holds no value, it counts as equal only to null, Value.NULL or another
        // value whose getValue() is null.
        if (this == Value.NULL || this.value == null) {
            return (other == Value.NULL) || other == null || other.getValue() == null;
        }

        if (other == Value.NULL || other == null || other.getValue() == null) {
            return false;
        }

        if (other instanceof IntValue) {
            IntValue x = (IntValue) other;
            // The int is converted and boxed as Double first, because Double.equals returns false
            // for an argument of any other class, so 2.0 equals Integer 2 only after this
            // conversion.
            return value.equals((Double) x.value.doubleValue());
        } else if (other instanceof DoubleValue) {
            DoubleValue x = (DoubleValue) other;
            // Double.equals compares bit patterns, so NaN equals NaN here while 0.0 and -0.0 are
            // unequal, the reverse of what the == operator gives.
            return value.equals(x.value);
        } else if (other instanceof LongValue) {
            LongValue x = (LongValue) other;
            return value.equals((Double) x.value.doubleValue());
        }
        return false;
    }

    /**
     * @return Whether the current value is zero.
     */
    @Override
    public boolean isNull() {
        // The field unboxes and compares numerically, so both 0.0 and -0.0 count as zero while NaN
        // does not.
        return value == 0;
    }

    /**
     * Calls the lessOrEqual operation.
     *
     * @return The execution result.
     */
    @Override
    public Value lessOrEqual(Value right) {
        if (right instanceof DoubleValue) {
            DoubleValue r = (DoubleValue) right;
            return new BooleanValue(value <= r.value);
        }
        if (right instanceof IntValue) {
            IntValue r = (IntValue) right;
            return new BooleanValue(value <= r.value);
        }
        if (right instanceof LongValue) {
            LongValue r = (LongValue) right;
            return new BooleanValue(value <= r.value);
        }
        return new BooleanValue(Boolean.FALSE);
    }

    /**
     * Calls the lessThan operation.
     *
     * @return The execution result.
     */
    @Override
    public Value lessThan(Value right) {
        if (right instanceof DoubleValue) {
            DoubleValue r = (DoubleValue) right;
            return new BooleanValue(value < r.value);
        }
        if (right instanceof IntValue) {
            IntValue r = (IntValue) right;
            return new BooleanValue(value < r.value);
        }
        if (right instanceof LongValue) {
            LongValue r = (LongValue) right;
            return new BooleanValue(value < r.value);
        }
        return new BooleanValue(Boolean.FALSE);
    }

    /**
     * Calls the modulo operation.
     *
     * @return The execution result.
     */
    @Override
    public Value modulo(Value right) {
        if (right instanceof DoubleValue) {
            DoubleValue r = (DoubleValue) right;
            // The floating remainder keeps the sign of the left operand, so -7.5 % 2.0 is -1.5,
            // and a zero divisor gives NaN instead of throwing.
            return new DoubleValue(value % r.value);
        }
        if (right instanceof IntValue) {
            IntValue r = (IntValue) right;
            return new DoubleValue(value % r.value);
        }
        if (right instanceof LongValue) {
            LongValue r = (LongValue) right;
            return new DoubleValue(value % r.value);
        }
        return Value.NULL;
    }

    /**
     * Calls the multiplication operation.
     *
     * @return The execution result.
     */
    @Override
    public Value multiply(Value right) {
        if (right instanceof DoubleValue) {
            DoubleValue r = (DoubleValue) right;
            return new DoubleValue(value * r.value);
        }
        if (right instanceof IntValue) {
            IntValue r = (IntValue) right;
            return new DoubleValue(value * r.value);
        }
        if (right instanceof LongValue) {
            LongValue r = (LongValue) right;
            return new DoubleValue(value * r.value);
        }
        return Value.NULL;
    }

    /**
     * Calls the negation operation.
     *
     * @return The execution result.
     */
    @Override
    public Value negate() {
        // Negating 0.0 yields -0.0, which still passes isNull but is not equalTo a stored 0.0.
        return new DoubleValue(-value);
    }

    /**
     * Calls the member method.
     *
     * @return The execution result.
     */
    public Value invoke(int methodId, List<Value> args) {
        switch (methodId) {
            case 1:
                // Method 1 formats with Double.toString, so a whole number still shows a fraction
                // (3.0 becomes "3.0") and large magnitudes use exponent form, such as "1.0E10".
                // Other ids return null.
                return new StringValue(value.toString());
        }

        return null;
    }
}
