/*
 * Evaluates the script language's math functions over the form value types, taking DoubleValue,
 * IntValue and LongValue arguments and returning a new Value or Value.NULL. A caller reaches them
 * through Call, which hands a numeric function id and an argument list to callFunction; that
 * method picks the first one to three list entries by position and dispatches to one static helper
 * per id. Most single-argument helpers widen any of the three numeric types to a double, apply
 * java.lang.Math, and turn a NaN result into Value.NULL. Others accept only DoubleValue, or fixed
 * pairs of types, and return Value.NULL for anything else. The rounding helpers go through
 * BigDecimal, and the class holds no state between calls.
 */
package app.script;

import app.crashlog.CrashLogger;
import app.form.value.DoubleValue;
import app.form.value.EvalException;
import app.form.value.IntValue;
import app.form.value.LongValue;
import app.form.value.Value;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Implements FunctionCaller so the evaluator can call these functions by id; every helper is
 * static and callable directly.
 */
public class MathFunctions implements FunctionCaller {

    /**
     * Logging tag derived from this class, passed to CrashLogger when callFunction catches an
     * EvalException.
     */
    private static String tag = CrashLogger.classTag(MathFunctions.class);

    public double pi = Math.PI;
    public double euler = Math.E;

    /**
     * Entry point from the FunctionCaller interface; it forwards to callFunction unchanged, so the
     * id table and the argument rules below apply here too.
     */
    @Override
    public Value Call(int id, List<Value> args) {
        return callFunction(id, args);
    }

    /**
     * Returns an IntValue of -1, 0 or 1 for the sign of any of the three numeric types, so
     * LongValue 5000000000 gives IntValue 1.
     */
    public static Value sign(Value value) {
        // Value.NULL is compared by reference, so only that shared instance short-circuits here;
        // other non-numeric values fall through to the final return.
        if (value == Value.NULL) return Value.NULL;
        if (value instanceof DoubleValue) {
            Double dValue = ((DoubleValue) value).value;
            // NaN fails both comparisons and yields 0, and negative zero is not less than zero, so
            // -0.0 also yields 0.
            int val = dValue < 0 ? -1 : dValue > 0 ? 1 : 0;
            return new IntValue(val);
        } else if (value instanceof IntValue) {
            Integer iValue = ((IntValue) value).value;
            int val = iValue < 0 ? -1 : iValue > 0 ? 1 : 0;
            return new IntValue(val);
        } else if (value instanceof LongValue) {
            long lValue = ((LongValue) value).value;
            int val = lValue < 0 ? -1 : lValue > 0 ? 1 : 0;
            return new IntValue(val);
        }

        return Value.NULL;

    }

    /**
     * Widens DoubleValue, IntValue or LongValue to a Double; any other type leaves defaultNull
     * null, which skips the math and returns Value.NULL. The same widening block recurs in the
     * other single-argument trigonometric, hyperbolic and root helpers.
     */
    public static Value sin(Value value) {
        Double defaultNull = null;
        if (value instanceof DoubleValue) {
            DoubleValue dblValue = (DoubleValue) value;
            defaultNull = dblValue != null ? dblValue.value : defaultNull;
        } else if (value instanceof IntValue) {
            IntValue intValue = (IntValue) value;
            defaultNull = intValue != null ? intValue.value.doubleValue() : defaultNull;
        } else if (value instanceof LongValue) {
            LongValue longValue = (LongValue) value;
            defaultNull = longValue != null ? longValue.value.doubleValue() : defaultNull;
        }

        // Math.sin of an infinite input is NaN, and this check turns that into Value.NULL rather
        // than a NaN DoubleValue.
        if (defaultNull != null) {
            defaultNull = Math.sin(defaultNull);
            if (!defaultNull.isNaN()) {
                return new DoubleValue(defaultNull);
            }
        }

        return Value.NULL;
    }

    /**
     * Math.sinh overflows to an infinity for inputs past roughly 710, and an infinity is not NaN,
     * so it comes back as a DoubleValue.
     */
    public static Value sinh(Value value) {
        Double defaultNull = null;
        if (value instanceof DoubleValue) {
            DoubleValue dblValue = (DoubleValue) value;
            defaultNull = dblValue != null ? dblValue.value : defaultNull;
        } else if (value instanceof IntValue) {
            IntValue intValue = (IntValue) value;
            defaultNull = intValue != null ? intValue.value.doubleValue() : defaultNull;
        } else if (value instanceof LongValue) {
            LongValue longValue = (LongValue) value;
            defaultNull = longValue != null ? longValue.value.doubleValue() : defaultNull;
        }

        if (defaultNull != null) {
            defaultNull = Math.sinh(defaultNull);
            if (!defaultNull.isNaN()) {
                return new DoubleValue(defaultNull);
            }
        }
        return Value.NULL;
    }

    /**
     * Square root of any numeric type, always as a double: IntValue 9 gives DoubleValue 3.0, while
     * -4 gives NaN from Math.sqrt and so Value.NULL.
     */
    public static Value sqrt(Value value) {
        Double defaultNull = null;
        if (value instanceof DoubleValue) {
            DoubleValue dblValue = (DoubleValue) value;
            defaultNull = dblValue != null ? dblValue.value : defaultNull;
        } else if (value instanceof IntValue) {
            IntValue intValue = (IntValue) value;
            defaultNull = intValue != null ? intValue.value.doubleValue() : defaultNull;
        } else if (value instanceof LongValue) {
            LongValue longValue = (LongValue) value;
            defaultNull = longValue != null ? longValue.value.doubleValue() : defaultNull;
        }

        if (defaultNull != null) {
            defaultNull = Math.sqrt(defaultNull);
            if (!defaultNull.isNaN()) {
                return new DoubleValue(defaultNull);
            }
        }
        return Value.NULL;
    }


    /**
     * Maps ids 1 to 33 to helpers, from 1 = abs through 33 = pow. Ids 7, 14, 16, 18 to 22 and 24
     * to 33 read only the entries they need, and 23 reads three, by index. A too-short list throws
     * IndexOutOfBoundsException, which is not caught here.
     */
    public static Value callFunction(int functionId, List<Value> params) {
        // The first entry is read before the switch, so even an unknown id needs a non-empty list.
        Value param = params.get(0);
        try {
            switch (functionId) {
                case 1:
                    return abs(param);

                case 2:
                    return acos(param);

                case 3:
                    return acosh(param);

                case 4:
                    return asin(param);

                case 5:
                    return asinh(param);

                case 6:
                    return atan(param);

                // The first entry becomes atan2's value argument and the second its y argument,
                // and atan2 passes them to Math.atan2 in that order.
                case 7:
                    return atan2(param, params.get(1));

                case 8:
                    return atanh(param);

                case 9:
                    return ceil(param);

                case 10:
                    return cos(param);

                case 11:
                    return cosh(param);

                case 12:
                    return exp(param);

                case 13:
                    return floor(param);

                // Both operands go to IEEE remainder, not to Java's % operator.
                case 14:
                    return remainder(param, params.get(1));

                case 15:
                    return ln(param);

                // logBase throws EvalException when both arguments are DoubleValue, and that is
                // the case the catch below handles.
                case 16:
                    return logBase(param, params.get(1));

                case 17:
                    return log10(param);

                case 18:
                    return maxInt(param, params.get(1));

                case 19:
                    return max(param, params.get(1));

                case 20:
                    return minInt(param, params.get(1));

                case 21:
                    return min(param, params.get(1));

                // Entry one is the number and entry two the rounding mode code; the scale is fixed
                // at zero places.
                case 22:
                    return roundMode(param, params.get(1));

                // Entry two becomes the scale and entry three the rounding mode, so a call like
                // round(x, 2, 0) rounds x to two places half-even.
                case 23:
                    return roundScaled(param, params.get(1), params.get(2));

                case 24:
                    return roundTo(param, params.get(1));

                case 25:
                    return roundHalfUp(param);

                case 26:
                    return sign(param);

                case 27:
                    return sin(param);

                case 28:
                    return sinh(param);

                case 29:
                    return sqrt(param);

                case 30:
                    return tan(param);

                case 31:
                    return tanh(param);

                case 32:
                    return trunc(param);

                case 33:
                    return pow(param, params.get(1));
            }
        } catch (EvalException e) {
            // Only the exception message is logged; the function then falls through to return
            // null.
            CrashLogger.getInstance().logInfo(tag, e.getMessage());
        }
        // An id outside 1 to 33 or a caught EvalException returns Java null, which is a different
        // result from the Value.NULL the helpers return.
        return null;
    }

    /**
     * Tangent of any numeric type in radians; infinite input gives NaN from Math.tan and so
     * Value.NULL.
     */
    public static Value tan(Value value) {
        Double defaultNull = null;
        if (value instanceof DoubleValue) {
            DoubleValue dblValue = (DoubleValue) value;
            defaultNull = dblValue != null ? dblValue.value : defaultNull;
        } else if (value instanceof IntValue) {
            IntValue intValue = (IntValue) value;
            defaultNull = intValue != null ? intValue.value.doubleValue() : defaultNull;
        } else if (value instanceof LongValue) {
            LongValue longValue = (LongValue) value;
            defaultNull = longValue != null ? longValue.value.doubleValue() : defaultNull;
        }

        if (defaultNull != null) {
            defaultNull = Math.tan(defaultNull);
            if (!defaultNull.isNaN()) {
                return new DoubleValue(defaultNull);
            }
        }
        return Value.NULL;
    }

    /**
     * Hyperbolic tangent.
     */
    public static Value tanh(Value value) {
        // Uses the same widening as sin; every finite input gives a result between -1 and 1, so
        // only NaN or non-numeric input reaches Value.NULL.
        Double defaultNull = null;
        if (value instanceof DoubleValue) {
            DoubleValue dblValue = (DoubleValue) value;
            defaultNull = dblValue != null ? dblValue.value : defaultNull;
        } else if (value instanceof IntValue) {
            IntValue intValue = (IntValue) value;
            defaultNull = intValue != null ? intValue.value.doubleValue() : defaultNull;
        } else if (value instanceof LongValue) {
            LongValue longValue = (LongValue) value;
            defaultNull = longValue != null ? longValue.value.doubleValue() : defaultNull;
        }

        if (defaultNull != null) {
            defaultNull = Math.tanh(defaultNull);
            if (!defaultNull.isNaN()) {
                return new DoubleValue(defaultNull);
            }
        }
        return Value.NULL;
    }

    /**
     * Drops the fractional part, rounding toward zero.
     */
    public static Value trunc(Value value) {
        // Only DoubleValue is handled, so an IntValue or LongValue argument returns Value.NULL
        // even though it has no fraction.
        if (value instanceof DoubleValue) {
            DoubleValue dblValue = (DoubleValue) value;
            return new DoubleValue(truncate(dblValue.value));
        }
        return Value.NULL;
    }

    /**
     * Negative values round up and the rest round down, both toward zero: -2.7 gives ceil = -2.0
     * and 2.7 gives floor = 2.0.
     */
    static double truncate(final double value) {
        return (value < 0.0) ? Math.ceil(value) : Math.floor(value);
    }

    /**
     * Keeps the argument's type. Math.abs of Integer.MIN_VALUE or Long.MIN_VALUE returns that same
     * negative value, because its positive form does not fit the type.
     */
    public static Value abs(Value value) {
        if (value instanceof DoubleValue) {
            DoubleValue dblValue = (DoubleValue) value;
            return new DoubleValue(Math.abs(dblValue.value));
        } else if (value instanceof IntValue) {
            IntValue intValue = (IntValue) value;
            return new IntValue(Math.abs(intValue.value));
        } else if (value instanceof LongValue) {
            LongValue longValue = (LongValue) value;
            return new LongValue(Math.abs(longValue.value));
        }

        return Value.NULL;
    }

    /**
     * Only DoubleValue is accepted, and no NaN check follows, so an input outside -1 to 1 returns
     * a DoubleValue holding NaN rather than Value.NULL.
     */
    public static Value acos(Value value) {
        if (value instanceof DoubleValue) {
            DoubleValue dblValue = (DoubleValue) value;
            return new DoubleValue(Math.acos(dblValue.value));
        }

        return Value.NULL;
    }

    /**
     * Inverse hyperbolic cosine built from logarithms, since it is not taken from java.lang.Math
     * here.
     */
    public static Value acosh(Value value) {
        Double defaultNull = null;
        if (value instanceof DoubleValue) {
            DoubleValue dblValue = (DoubleValue) value;
            defaultNull = dblValue != null ? dblValue.value : defaultNull;
        } else if (value instanceof IntValue) {
            IntValue intValue = (IntValue) value;
            defaultNull = intValue != null ? intValue.value.doubleValue() : defaultNull;
        } else if (value instanceof LongValue) {
            LongValue longValue = (LongValue) value;
            defaultNull = longValue != null ? longValue.value.doubleValue() : defaultNull;
        }

        if (defaultNull != null) {
            // Computes ln(x + sqrt(x² - 1)): x = 1 gives ln(1) = 0, and any x below 1 makes the
            // square root NaN and so returns Value.NULL.
            defaultNull = Math.log(defaultNull + Math.sqrt(defaultNull * defaultNull - 1.0));
            if (!defaultNull.isNaN()) {
                return new DoubleValue(defaultNull);
            }
        }

        return Value.NULL;
    }

    /**
     * Arcsine of any numeric type; inputs outside -1 to 1 make Math.asin return NaN, which becomes
     * Value.NULL.
     */
    public static Value asin(Value value) {
        Double defaultNull = null;
        if (value instanceof DoubleValue) {
            DoubleValue dblValue = (DoubleValue) value;
            defaultNull = dblValue != null ? dblValue.value : defaultNull;
        } else if (value instanceof IntValue) {
            IntValue intValue = (IntValue) value;
            defaultNull = intValue != null ? intValue.value.doubleValue() : defaultNull;
        } else if (value instanceof LongValue) {
            LongValue longValue = (LongValue) value;
            defaultNull = longValue != null ? longValue.value.doubleValue() : defaultNull;
        }

        if (defaultNull != null) {
            defaultNull = Math.asin(defaultNull);
            if (!defaultNull.isNaN()) {
                return new DoubleValue(defaultNull);
            }
        }
        return Value.NULL;

    }

    public static Value asinh(Value value) {
        Double defaultNull = null;
        if (value instanceof DoubleValue) {
            DoubleValue dblValue = (DoubleValue) value;
            defaultNull = dblValue != null ? dblValue.value : defaultNull;
        } else if (value instanceof IntValue) {
            IntValue intValue = (IntValue) value;
            defaultNull = intValue != null ? intValue.value.doubleValue() : defaultNull;
        } else if (value instanceof LongValue) {
            LongValue longValue = (LongValue) value;
            defaultNull = longValue != null ? longValue.value.doubleValue() : defaultNull;
        }

        if (defaultNull != null) {
            // Computes ln(x + sqrt(x² + 1)), defined for every real x, so asinh(0) = ln(0 + 1) =
            // 0; only NaN input reaches Value.NULL.
            defaultNull = Math.log(defaultNull + Math.sqrt(Math.pow(defaultNull, 2.0) + 1.0));
            if (!defaultNull.isNaN()) {
                return new DoubleValue(defaultNull);
            }
        }
        return Value.NULL;

    }

    /**
     * Arctangent of any numeric type, with a result between -π/2 and π/2; only NaN or non-numeric
     * input gives Value.NULL.
     */
    public static Value atan(Value value) {
        Double defaultNull = null;
        if (value instanceof DoubleValue) {
            DoubleValue dblValue = (DoubleValue) value;
            defaultNull = dblValue != null ? dblValue.value : defaultNull;
        } else if (value instanceof IntValue) {
            IntValue intValue = (IntValue) value;
            defaultNull = intValue != null ? intValue.value.doubleValue() : defaultNull;
        } else if (value instanceof LongValue) {
            LongValue longValue = (LongValue) value;
            defaultNull = longValue != null ? longValue.value.doubleValue() : defaultNull;
        }

        if (defaultNull != null) {
            defaultNull = Math.atan(defaultNull);
            if (!defaultNull.isNaN()) {
                return new DoubleValue(defaultNull);
            }
        }
        return Value.NULL;

    }

    /**
     * Both arguments must be DoubleValue; a mix with IntValue or LongValue returns Value.NULL.
     */
    public static Value atan2(Value value, Value y) {
        if (value instanceof DoubleValue && y instanceof DoubleValue) {
            DoubleValue val1 = (DoubleValue) value;
            DoubleValue val2 = (DoubleValue) y;
            return new DoubleValue(Math.atan2(val1.value, val2.value));
        }
        return Value.NULL;
    }

    /**
     * Inverse hyperbolic tangent using StrictMath, written as ln((x + 1) · sqrt(1 / (1 - x²))),
     * which equals half of ln((1 + x) / (1 - x)).
     */
    public static Value atanh(Value value) {
        Double defaultNull = null;
        if (value instanceof DoubleValue) {
            DoubleValue dblValue = (DoubleValue) value;
            defaultNull = dblValue != null ? dblValue.value : defaultNull;
        } else if (value instanceof IntValue) {
            IntValue intValue = (IntValue) value;
            defaultNull = intValue != null ? intValue.value.doubleValue() : defaultNull;
        } else if (value instanceof LongValue) {
            LongValue longValue = (LongValue) value;
            defaultNull = longValue != null ? longValue.value.doubleValue() : defaultNull;
        }

        if (defaultNull != null) {
            // At x = 0 this is ln(1 · 1) = 0. At x = 1 the division gives an infinity and the
            // result is a positive infinity, which passes the NaN check. At x = -1 it is 0 · ∞ =
            // NaN, and for |x| > 1 the square root of a negative is NaN, both giving Value.NULL.
            defaultNull = StrictMath.log((defaultNull + 1.0) * (StrictMath.sqrt((1. / (1. - defaultNull * defaultNull)))));
            if (!defaultNull.isNaN()) {
                return new DoubleValue(defaultNull);
            }
        }

        return Value.NULL;
    }

    /**
     * Rounds toward positive infinity, so -2.5 gives -2.0; only DoubleValue is accepted.
     */
    public static Value ceil(Value value) {
        if (value instanceof DoubleValue) {
            DoubleValue dblValue = (DoubleValue) value;
            return new DoubleValue(Math.ceil(dblValue.value));
        }
        return Value.NULL;
    }

    /**
     * Cosine of any numeric type in radians; infinite input gives NaN and so Value.NULL.
     */
    public static Value cos(Value value) {
        Double defaultNull = null;
        if (value instanceof DoubleValue) {
            DoubleValue dblValue = (DoubleValue) value;
            defaultNull = dblValue != null ? dblValue.value : defaultNull;
        } else if (value instanceof IntValue) {
            IntValue intValue = (IntValue) value;
            defaultNull = intValue != null ? intValue.value.doubleValue() : defaultNull;
        } else if (value instanceof LongValue) {
            LongValue longValue = (LongValue) value;
            defaultNull = longValue != null ? longValue.value.doubleValue() : defaultNull;
        }

        if (defaultNull != null) {
            defaultNull = Math.cos(defaultNull);
            if (!defaultNull.isNaN()) {
                return new DoubleValue(defaultNull);
            }
        }
        return Value.NULL;

    }

    /**
     * Math.cosh grows past the double range near |x| = 710 and returns positive infinity, which is
     * returned as a DoubleValue.
     */
    public static Value cosh(Value value) {
        Double defaultNull = null;
        if (value instanceof DoubleValue) {
            DoubleValue dblValue = (DoubleValue) value;
            defaultNull = dblValue != null ? dblValue.value : defaultNull;
        } else if (value instanceof IntValue) {
            IntValue intValue = (IntValue) value;
            defaultNull = intValue != null ? intValue.value.doubleValue() : defaultNull;
        } else if (value instanceof LongValue) {
            LongValue longValue = (LongValue) value;
            defaultNull = longValue != null ? longValue.value.doubleValue() : defaultNull;
        }

        if (defaultNull != null) {
            defaultNull = Math.cosh(defaultNull);
            if (!defaultNull.isNaN()) {
                return new DoubleValue(defaultNull);
            }
        }
        return Value.NULL;

    }

    /**
     * e raised to a DoubleValue; large inputs give an infinity and there is no NaN check, so a NaN
     * input comes back as NaN.
     */
    public static Value exp(Value value) {
        if (value instanceof DoubleValue) {
            DoubleValue dblValue = (DoubleValue) value;
            return new DoubleValue(Math.exp(dblValue.value));
        }
        return Value.NULL;
    }

    /**
     * Rounds toward negative infinity, so -2.5 gives -3.0; only DoubleValue is accepted.
     */
    public static Value floor(Value value) {
        if (value instanceof DoubleValue) {
            DoubleValue dblValue = (DoubleValue) value;
            return new DoubleValue(Math.floor(dblValue.value));
        }
        return Value.NULL;
    }

    /**
     * The dividend must be a DoubleValue; the divisor may be an IntValue or a DoubleValue.
     */
    public static Value remainder(Value value1, Value value2) {
        if (value1 instanceof DoubleValue && value2 instanceof IntValue) {
            DoubleValue arg1 = (DoubleValue) value1;
            IntValue arg2 = (IntValue) value2;
            // IEEEremainder uses the quotient rounded to the nearest integer, so 5.0 and 3 give 5
            // - 3·2 = -1.0, where % would give 2.0.
            return new DoubleValue(Math.IEEEremainder(arg1.value, (double) arg2.value));
        } else if (value1 instanceof DoubleValue && value2 instanceof DoubleValue) {
            DoubleValue arg1 = (DoubleValue) value1;
            DoubleValue arg2 = (DoubleValue) value2;
            return new DoubleValue(Math.IEEEremainder(arg1.value, arg2.value));
        }

        return Value.NULL;
    }

    /**
     * Natural log of a DoubleValue with no NaN check: 0.0 gives negative infinity and a negative
     * input gives a NaN DoubleValue.
     */
    public static Value ln(Value value) {
        if (value instanceof DoubleValue) {
            DoubleValue dblValue = (DoubleValue) value;
            return new DoubleValue(Math.log(dblValue.value));
        }
        return Value.NULL;
    }

    /**
     * Two DoubleValue arguments throw EvalException, which callFunction logs before returning
     * null; every other type pair returns Value.NULL.
     */
    public static Value logBase(Value val1, Value val2) throws EvalException {
        if (val1 instanceof DoubleValue && val2 instanceof DoubleValue) {
            DoubleValue logval1 = (DoubleValue) val1;
            DoubleValue logval2 = (DoubleValue) val2;
            throw new EvalException("LOG With two parameters Not implemented");
        }
        return Value.NULL;
    }

    /**
     * Base-10 log of a DoubleValue, so 1000.0 gives 3.0; as with ln, zero and negative inputs
     * yield an infinity or NaN rather than Value.NULL.
     */
    public static Value log10(Value value) {
        if (value instanceof DoubleValue) {
            DoubleValue dblValue = (DoubleValue) value;
            return new DoubleValue(Math.log10(dblValue.value));
        }
        return Value.NULL;
    }

    /**
     * The first argument must be a DoubleValue and the second a DoubleValue or IntValue; the
     * result is always a DoubleValue, and Math.max returns NaN if either side is NaN.
     */
    public static Value max(Value value1, Value value2) {
        if (value1 instanceof DoubleValue && value2 instanceof IntValue) {
            DoubleValue dblValue = (DoubleValue) value1;
            Double val = ((IntValue) value2).value.doubleValue();
            return new DoubleValue(Math.max(dblValue.value, val));
        } else if (value1 instanceof DoubleValue && value2 instanceof DoubleValue) {
            DoubleValue dblValue1 = (DoubleValue) value1;
            DoubleValue dblValue2 = (DoubleValue) value2;
            return new DoubleValue(Math.max(dblValue1.value, dblValue2.value));
        }

        return Value.NULL;
    }

    /**
     * Integer-only maximum; a LongValue or DoubleValue in either position returns Value.NULL.
     */
    public static Value maxInt(Value value1, Value value2) {
        if (value1 instanceof IntValue && value2 instanceof IntValue) {
            IntValue intValue1 = (IntValue) value1;
            IntValue intValue2 = (IntValue) value2;
            return new IntValue(Math.max(intValue1.value, intValue2.value));
        }

        return Value.NULL;
    }

    /**
     * Mirror of max: DoubleValue first with an IntValue or DoubleValue second, result always a
     * DoubleValue.
     */
    public static Value min(Value value1, Value value2) {
        if (value1 instanceof DoubleValue && value2 instanceof IntValue) {
            DoubleValue dblValue = (DoubleValue) value1;
            Double val = ((IntValue) value2).value.doubleValue();
            return new DoubleValue(Math.min(dblValue.value, val));
        } else if (value1 instanceof DoubleValue && value2 instanceof DoubleValue) {
            DoubleValue dblValue1 = (DoubleValue) value1;
            DoubleValue dblValue2 = (DoubleValue) value2;
            return new DoubleValue(Math.min(dblValue1.value, dblValue2.value));
        }
        return Value.NULL;

    }

    /**
     * Integer-only minimum, returning an IntValue; any other type pair returns Value.NULL.
     */
    public static Value minInt(Value value1, Value value2) {
        if (value1 instanceof IntValue && value2 instanceof IntValue) {
            IntValue intValue1 = (IntValue) value1;
            IntValue intValue2 = (IntValue) value2;
            return new IntValue(Math.min(intValue1.value, intValue2.value));
        }

        return Value.NULL;
    }

    /**
     * Result type follows the operands: any DoubleValue gives a DoubleValue, while integer bases
     * with an IntValue exponent give an IntValue or LongValue. A LongValue exponent, or a NaN
     * result such as a negative base with a fractional exponent, gives Value.NULL.
     */
    public static Value pow(Value value1, Value value2) {
        if (value1 instanceof DoubleValue) {
            DoubleValue dblValue1 = (DoubleValue) value1;
            if (value2 instanceof IntValue) {
                IntValue intValue = (IntValue) value2;
                double result = Math.pow(dblValue1.value, intValue.value);
                if (!Double.isNaN(result)) {
                    return new DoubleValue(result);
                }
            } else if (value2 instanceof DoubleValue) {
                DoubleValue dblValue2 = (DoubleValue) value2;
                double result = Math.pow(dblValue1.value, dblValue2.value);
                if (!Double.isNaN(result)) {
                    return new DoubleValue(result);
                }
            }
        } else if (value1 instanceof IntValue) {
            IntValue intValue1 = (IntValue) value1;
            if (value2 instanceof IntValue) {
                IntValue intValue2 = (IntValue) value2;
                // The power is computed in double precision, so integer results above 2^53 may be
                // inexact before being narrowed.
                Double result = new Double(Math.pow(intValue1.value, intValue2.value));
                if (!result.isNaN()) {
                    // Both bounds are exclusive: 2^10 = 1024.0 becomes IntValue 1024, while 2^31 =
                    // 2147483648.0 fails the first test and becomes a LongValue.
                    if (result < new Double(Integer.MAX_VALUE) &&
                            result > new Double(Integer.MIN_VALUE)) {
                        return new IntValue(result.intValue());
                    }
                    // Double.longValue clamps values beyond the long range to Long.MAX_VALUE or
                    // Long.MIN_VALUE and drops any fraction, as with a negative exponent.
                    return new LongValue(result.longValue());
                }
            } else if (value2 instanceof DoubleValue) {
                DoubleValue dblValue2 = (DoubleValue) value2;
                double result = Math.pow((double) intValue1.value, dblValue2.value);
                if (!Double.isNaN(result)) {
                    return new DoubleValue(result);
                }
            }
        } else if (value1 instanceof LongValue) {
            LongValue longValue = (LongValue) value1;
            if (value2 instanceof IntValue) {
                IntValue intValue = (IntValue) value2;
                // Same narrowing as the IntValue base: a LongValue base whose power fits strictly
                // inside the int range comes back as an IntValue.
                Double result = new Double(Math.pow(longValue.value, intValue.value));
                if (!result.isNaN()) {
                    if (result < new Double(Integer.MAX_VALUE) &&
                            result > new Double(Integer.MIN_VALUE)) {
                        return new IntValue(result.intValue());
                    }
                    return new LongValue(result.longValue());
                }
            } else if (value2 instanceof DoubleValue) {
                DoubleValue dblValue2 = (DoubleValue) value2;
                double result = Math.pow(longValue.value, dblValue2.value);
                if (!Double.isNaN(result)) {
                    return new DoubleValue(result);
                }
            }
        }


        return Value.NULL;
    }

    // NaN, the infinities and null have no BigDecimal form, so the rounding functions give NULL.
    private static boolean hasDecimalForm(Double value) {
        return value != null && !value.isNaN() && !value.isInfinite();
    }

    /**
     * Rounds a DoubleValue to a whole number, with ties going away from zero, and returns it as an
     * IntValue.
     */
    public static Value roundHalfUp(Value value1) {
        if (value1 instanceof DoubleValue && hasDecimalForm(((DoubleValue) value1).value)) {
            DoubleValue dblValue = (DoubleValue) value1;
            // Starting from Double.toString keeps the shortest decimal form, so 2.5 gives 3 and
            // -2.5 gives -3.
            BigDecimal x = new BigDecimal(Double.toString(dblValue.value)).setScale(0, RoundingMode.HALF_UP);
            long val = x.longValue();
            // A rounded result outside the int range falls through to Value.NULL rather than
            // becoming a LongValue.
            if (val >= Integer.MIN_VALUE && val <= Integer.MAX_VALUE) {
                return new IntValue(x.intValue());
            }
        }

        return Value.NULL;
    }

    /**
     * Rounds half-up to value2 decimal places and returns a DoubleValue.
     */
    public static Value roundTo(Value value1, Value value2) {
        if (value1 instanceof DoubleValue && value2 instanceof IntValue) {
            DoubleValue dblValue = (DoubleValue) value1;
            Integer x = ((IntValue) value2).value;
            // The places must be from 0 to 15; a negative count or 16 and above returns
            // Value.NULL.
            if (x >= 0 && x < 16 && hasDecimalForm(dblValue.value)) {
                // Building from Double.toString rounds the shortest decimal form rather than the
                // exact binary value, so 2.675 at 2 places gives 2.68. A NaN or infinite value has
                // no BigDecimal form and yields Value.NULL.
                BigDecimal val = new BigDecimal(Double.toString(dblValue.value)).setScale(x, RoundingMode.HALF_UP);
                return new DoubleValue(val.doubleValue());
            }
        }
        return Value.NULL;
    }

    /**
     * Rounds value1 to the scale in value2 using the mode code in value3, so round(x, 2, 0) rounds
     * x to two places half-even.
     */
    public static Value roundScaled(Value value1, Value value2, Value value3) {
        if (value1 instanceof DoubleValue && value2 instanceof IntValue && value3 instanceof IntValue) {
            DoubleValue dblValue = (DoubleValue) value1;
            IntValue intVal2 = (IntValue) value2;
            IntValue intVal3 = (IntValue) value3;

            Double val1 = dblValue.value;
            if (!hasDecimalForm(val1)) {
                return Value.NULL;
            }
            // Despite its name, val2 holds the mode code from the third argument; a null inner
            // value defaults to 0, which is half-even.
            int val2 = intVal3.value != null ? intVal3.value.intValue() : 0;
            // val3 holds the scale from the second argument and defaults to 4 places when its
            // inner value is null.
            int val3 = intVal2.value != null ? intVal2.value.intValue() : 4;
            BigDecimal retVal;
            //scale,halfEvent
            switch (val2) {
                case 0:
                    // new BigDecimal(double) takes the exact binary value, not Double.toString as
                    // roundTo does, so 2.675 at two places gives 2.67 because the stored double is
                    // slightly below 2.675.
                    retVal = new BigDecimal(val1.doubleValue()).setScale(val3, RoundingMode.HALF_EVEN);
                    break;
                case 1:
                    retVal = new BigDecimal(val1.doubleValue()).setScale(val3, RoundingMode.UP);
                    break;
                case 2:
                    retVal = new BigDecimal(val1.doubleValue()).setScale(val3, RoundingMode.DOWN);
                    break;
                case 3:
                    retVal = new BigDecimal(val1.doubleValue()).setScale(val3, RoundingMode.FLOOR);
                    break;
                case 4:
                    retVal = new BigDecimal(val1.doubleValue()).setScale(val3, RoundingMode.CEILING);
                    break;
                default:
                    // Codes outside 0 to 4 fall back to rounding away from zero, the same as code
                    // 1.
                    retVal = new BigDecimal(val1.doubleValue()).setScale(val3, RoundingMode.UP);
                    break;
            }

            Double ret = retVal.doubleValue();
            if (!ret.isNaN()) {
                return new DoubleValue(ret);
            }

        }
        return Value.NULL;
    }

    /**
     * Rounds a DoubleValue to a whole number with a chosen mode and keeps the result as a
     * DoubleValue, unlike roundHalfUp, which returns an IntValue.
     */
    public static Value roundMode(Value value1, Value value2) {
        if (value1 instanceof DoubleValue && value2 instanceof IntValue) {
            if (hasDecimalForm(((DoubleValue) value1).value)) {
                Double val1 = ((DoubleValue) value1).value;
                // A null inner value selects mode 0.
                int mode = ((IntValue) value2).value != null ? ((IntValue) value2).value.intValue() : 0;// 0,1,2,3,4
                BigDecimal retVal;
                switch (mode) {
                    case 0:
                        // Tracing -2.5 through the codes: 0 half-even gives -2.0, 1 away from zero
                        // gives -3.0, 2 toward zero gives -2.0, 3 floor gives -3.0 and 4 ceiling
                        // gives -2.0.
                        retVal = new BigDecimal(val1.doubleValue()).setScale(0, RoundingMode.HALF_EVEN);
                        break;
                    case 1:
                        retVal = new BigDecimal(val1.doubleValue()).setScale(0, RoundingMode.UP);
                        break;
                    case 2:
                        retVal = new BigDecimal(val1.doubleValue()).setScale(0, RoundingMode.DOWN);
                        break;
                    case 3:
                        retVal = new BigDecimal(val1.doubleValue()).setScale(0, RoundingMode.FLOOR);
                        break;
                    case 4:
                        retVal = new BigDecimal(val1.doubleValue()).setScale(0, RoundingMode.CEILING);
                        break;
                    default:
                        // Any other code rounds away from zero, matching code 1.
                        retVal = new BigDecimal(val1.doubleValue()).setScale(0, RoundingMode.UP);
                        break;
                }
                Double ret = retVal.doubleValue();
                if (!ret.isNaN()) {
                    return new DoubleValue(ret);
                }
            }
        }

        return Value.NULL;
    }


}
