/*
 * Wraps an int so it can take part in arithmetic, ordering, equality and a text method with the
 * int, long and double value classes. Each binary operator picks its result type from the right
 * operand. Int with int stays int, int with long becomes long, and int with double becomes double,
 * matching Java's binary numeric promotion. Right operands of other types give Value.NULL from
 * arithmetic and a BooleanValue false from comparisons.
 */
package app.form.value;

import java.util.List;
import util.IntegerConverter;

/**
 * Numerical value of the int type.
 */
public class IntValue extends TypedValue2<Integer> {
    public IntValue(int value) {
        this.value = value;
    }

    public static Value fromValue(Value base) {
        // Unlike the double and long variants, a missing source stays Value.NULL instead of
        // becoming zero.
        if (base == null || base == Value.NULL) {
            return Value.NULL;
        }

        if (base instanceof IntValue) {
            IntValue val = (IntValue) base;
            // An IntValue source is rewrapped directly and skips the converter.
            return new IntValue((Integer) val.value);
        }
        Integer r = IntegerConverter.toInteger(base.getValue(), null);
        // When IntegerConverter returns null, the result is Value.NULL rather than an IntValue.
        return r == null ? Value.NULL : new IntValue(r);
    }

    //////Builtin class implementation function below //////////////

    public static Value callStatic(int methodId, List<Value> args) {
        // No static methods exist for this type, so every id returns null.
        return null;
    }

    /**
     * Calls the addition operation.
     *
     * @return The execution result.
     */
    @Override
    public Value add(Value right) {
        if (right instanceof IntValue) {
            IntValue r = (IntValue) right;
            // Int plus int stays 32-bit and wraps on overflow, so 2147483647 + 1 gives
            // -2147483648. The long case below avoids this because the sum is computed in long.
            return new IntValue(value + r.value);
        }
        if (right instanceof DoubleValue) {
            DoubleValue r = (DoubleValue) right;
            return new DoubleValue(value + r.value);
        }
        if (right instanceof LongValue) {
            LongValue r = (LongValue) right;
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
        if (right instanceof IntValue) {
            IntValue r = (IntValue) right;
            // Integer division truncates toward zero, so 7 / 2 is 3 and -7 / 2 is -3. A zero
            // divisor throws ArithmeticException, and the same holds for the long case below.
            return new IntValue(value / r.value);
        }
        if (right instanceof DoubleValue) {
            DoubleValue r = (DoubleValue) right;
            // With a double divisor the int is widened first, so 7 / 2.0 is 3.5, and a zero
            // divisor gives Infinity or NaN instead of throwing.
            return new DoubleValue(value / r.value);
        }
        if (right instanceof LongValue) {
            LongValue r = (LongValue) right;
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
        if (right instanceof IntValue) {
            IntValue r = (IntValue) right;
            return new BooleanValue(value >= r.value);
        }
        if (right instanceof DoubleValue) {
            DoubleValue r = (DoubleValue) right;
            // Comparing with a double widens the int, and a NaN right operand makes the result
            // false.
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
        if (right instanceof IntValue) {
            IntValue r = (IntValue) right;
            return new BooleanValue(value > r.value);
        }
        if (right instanceof DoubleValue) {
            DoubleValue r = (DoubleValue) right;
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
        if (this == Value.NULL || this.value == null) {
            return (other == Value.NULL) || other == null || other.getValue() == null;
        }

        if (other == Value.NULL || other == null || other.getValue() == null) {
            return false;
        }

        if (other instanceof IntValue) {
            IntValue x = (IntValue) other;
            return value.equals(x.value);
        } else if (other instanceof DoubleValue) {
            DoubleValue x = (DoubleValue) other;
            // The int is converted to the other side's boxed type before equals, because
            // Double.equals and Long.equals return false for an Integer argument even when the
            // numbers match. For example, Long 5 is not equal to Integer 5 without this step.
            return x.value.equals(value.doubleValue());
        } else if (other instanceof LongValue) {
            LongValue x = (LongValue) other;
            return x.value.equals(value.longValue());
        }

        return false;
    }

    /**
     * @return Whether the current value is zero.
     */
    @Override
    public boolean isNull() {
        // The field unboxes, so only the value 0 reports true.
        return value == 0;
    }

    /**
     * Calls the lessOrEqual operation.
     *
     * @return The execution result.
     */
    @Override
    public Value lessOrEqual(Value right) {
        if (right instanceof IntValue) {
            IntValue r = (IntValue) right;
            return new BooleanValue(value <= r.value);
        }
        if (right instanceof DoubleValue) {
            DoubleValue r = (DoubleValue) right;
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
        if (right instanceof IntValue) {
            IntValue r = (IntValue) right;
            return new BooleanValue(value < r.value);
        }
        if (right instanceof DoubleValue) {
            DoubleValue r = (DoubleValue) right;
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
        if (right instanceof IntValue) {
            IntValue r = (IntValue) right;
            // The remainder takes the sign of the dividend, so -7 % 3 is -1, and a zero int
            // divisor throws ArithmeticException.
            return new IntValue(value % r.value);
        }
        if (right instanceof DoubleValue) {
            DoubleValue r = (DoubleValue) right;
            return new DoubleValue(value % r.value);
        }
        if (right instanceof LongValue) {
            LongValue r = (LongValue) right;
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
        if (right instanceof IntValue) {
            IntValue r = (IntValue) right;
            // Int times int wraps in 32 bits: 50000 * 50000 is truly 2500000000 but yields
            // -1794967296. The long case below computes in 64 bits.
            return new IntValue(value * r.value);
        }
        if (right instanceof DoubleValue) {
            DoubleValue r = (DoubleValue) right;
            return new DoubleValue(value * r.value);
        }
        if (right instanceof LongValue) {
            LongValue r = (LongValue) right;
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
        // Negation wraps at the minimum, so -(-2147483648) stays -2147483648.
        return new IntValue(-value);
    }

    /**
     * Calls the member method.
     *
     * @return The execution result.
     */
    public Value invoke(int methodId, List<Value> args) {
        switch (methodId) {
            case 1:
                // Method 1 returns the decimal text from Integer.toString, so -42 becomes "-42".
                // Other ids return null.
                return new StringValue(value.toString());
        }

        return null;
    }
}
