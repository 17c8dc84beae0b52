/*
 * Wraps a long so it can take part in arithmetic, ordering, equality and a text method with the
 * long, int and double value classes. Long with long or int stays long, since the int widens,
 * while long with double is computed and returned as a double. Arithmetic on any other right
 * operand returns Value.NULL, and comparisons return a BooleanValue false.
 */
package app.form.value;

import java.util.List;
import util.LongConverter;

/**
 * Numerical value of the long type.
 */
public class LongValue extends TypedValue2<Long> {
    public LongValue(long value) {
        this.value = value;
    }

    public static Value fromValue(Value base) {
        // Missing input becomes 0 rather than Value.NULL. Any other value is handed to
        // LongConverter together with 0L as its second argument.
        return base == null || base == Value.NULL ? new LongValue(0) : new LongValue(LongConverter.toLong(base.getValue(), 0L));
    }

    //////Builtin class implementation function below //////////////

    /**
     * Method 2 parses its argument as fromValue does. Unknown ids yield null.
     */
    public static Value callStatic(int methodId, List<Value> args) {
        switch (methodId) {
            case 2:
                // args.get(0) needs at least one argument, and an empty list throws
                // IndexOutOfBoundsException.
                return fromValue(args.get(0));
        }
        return null;
    }

    /**
     * Calls the addition operation.
     *
     * @return The execution result.
     */
    @Override
    public Value add(Value right) {
        if (right instanceof LongValue) {
            LongValue r = (LongValue) right;
            // Long addition wraps in 64 bits, so 9223372036854775807 + 1 gives
            // -9223372036854775808.
            return new LongValue(value + r.value);
        }
        if (right instanceof DoubleValue) {
            DoubleValue r = (DoubleValue) right;
            return new DoubleValue(value + r.value);
        }
        if (right instanceof IntValue) {
            IntValue r = (IntValue) right;
            // The int widens to long before adding, so the result is a LongValue even when both
            // numbers fit in an int; for example, 5L + 3 gives 8L.
            return new LongValue(value + r.value);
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
        if (right instanceof LongValue) {
            LongValue r = (LongValue) right;
            // Long division truncates toward zero, so -9 / 4 is -2. A zero divisor throws
            // ArithmeticException, and Long.MIN_VALUE / -1 wraps back to Long.MIN_VALUE; the int
            // branch below behaves the same.
            return new LongValue(value / r.value);
        }
        if (right instanceof DoubleValue) {
            DoubleValue r = (DoubleValue) right;
            // Dividing by a double never throws, and a zero divisor gives Infinity or NaN.
            return new DoubleValue(value / r.value);
        }
        if (right instanceof IntValue) {
            IntValue r = (IntValue) right;
            return new LongValue(value / r.value);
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
        if (right instanceof LongValue) {
            LongValue r = (LongValue) right;
            return new BooleanValue(value >= r.value);
        }
        if (right instanceof DoubleValue) {
            DoubleValue r = (DoubleValue) right;
            // Comparing with a double converts the long to double first, so 9007199254740993 >
            // 9007199254740992.0 is false because both become the same double.
            return new BooleanValue(value >= r.value);
        }
        if (right instanceof IntValue) {
            IntValue r = (IntValue) right;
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
        if (right instanceof LongValue) {
            LongValue r = (LongValue) right;
            return new BooleanValue(value > r.value);
        }
        if (right instanceof DoubleValue) {
            DoubleValue r = (DoubleValue) right;
            return new BooleanValue(value > r.value);
        }
        if (right instanceof IntValue) {
            IntValue r = (IntValue) right;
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
        if (this == Value.NULL || this.value == null) {
            // When this side holds no value, it matches only null, Value.NULL or a value whose
            // getValue() is null. Past the next check, both sides are known to hold numbers.
            return (other == Value.NULL) || other == null || other.getValue() == null;
        }

        if (other == Value.NULL || other == null || other.getValue() == null) {
            return false;
        }

        if (other instanceof IntValue) {
            IntValue x = (IntValue) other;
            // The int is boxed as Long before equals, because Long.equals rejects an Integer
            // argument even for equal numbers; 7L equals Integer 7 only through this conversion.
            return value.equals(x.value.longValue());
        } else if (other instanceof DoubleValue) {
            DoubleValue x = (DoubleValue) other;
            // Double.equals on the long's double form decides the result, so a long above 2^53 can
            // equal a nearby double that differs from it; 9007199254740993L equals
            // 9007199254740992.0.
            return x.value.equals(value.doubleValue());
        } else if (other instanceof LongValue) {
            LongValue x = (LongValue) other;
            return value.equals(x.value);
        }
        return false;
    }

    /**
     * @return Whether the current value is zero.
     */
    @Override
    public boolean isNull() {
        return value == 0;
    }

    /**
     * Calls the lessOrEqual operation.
     *
     * @return The execution result.
     */
    @Override
    public Value lessOrEqual(Value right) {
        if (right instanceof LongValue) {
            LongValue r = (LongValue) right;
            return new BooleanValue(value <= r.value);
        }
        if (right instanceof DoubleValue) {
            DoubleValue r = (DoubleValue) right;
            return new BooleanValue(value <= r.value);
        }
        if (right instanceof IntValue) {
            IntValue r = (IntValue) right;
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
        if (right instanceof LongValue) {
            LongValue r = (LongValue) right;
            return new BooleanValue(value < r.value);
        }
        if (right instanceof DoubleValue) {
            DoubleValue r = (DoubleValue) right;
            return new BooleanValue(value < r.value);
        }
        if (right instanceof IntValue) {
            IntValue r = (IntValue) right;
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
        if (right instanceof LongValue) {
            LongValue r = (LongValue) right;
            // The remainder keeps the dividend's sign, so -9 % 4 is -1, and a zero long or int
            // divisor throws ArithmeticException.
            return new LongValue(value % r.value);
        }
        if (right instanceof DoubleValue) {
            DoubleValue r = (DoubleValue) right;
            return new DoubleValue(value % r.value);
        }
        if (right instanceof IntValue) {
            IntValue r = (IntValue) right;
            return new LongValue(value % r.value);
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
        if (right instanceof LongValue) {
            LongValue r = (LongValue) right;
            // Long products wrap in 64 bits, so 4294967296 * 4294967296 (2^32 squared) gives 0.
            return new LongValue(value * r.value);
        }
        if (right instanceof DoubleValue) {
            DoubleValue r = (DoubleValue) right;
            return new DoubleValue(value * r.value);
        }
        if (right instanceof IntValue) {
            IntValue r = (IntValue) right;
            return new LongValue(value * r.value);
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
        // Negation wraps at the minimum, so -(-9223372036854775808) stays -9223372036854775808.
        return new LongValue(-value);
    }

    /**
     * Calls the member method.
     *
     * @return The execution result.
     */
    public Value invoke(int methodId, List<Value> args) {
        switch (methodId) {
            case 1:
                // Method 1 returns the decimal text from Long.toString with no suffix, so 12
                // becomes "12". Other ids return null.
                return new StringValue(value.toString());
        }

        return null;
    }
}
