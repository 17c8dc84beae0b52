/*
 * Defines the abstract base of a formula expression tree that Jackson builds from JSON, choosing
 * each concrete subclass by the "type" property. Subclasses implement eval and cloneOperator.
 * Their evaluated operands are combined through the protected baseEval helpers. baseEval first
 * sends the unary codes to baseEvalUnary. Otherwise it dispatches on the left operand's
 * EvalResultType, then on the right operand's type, and finally on the int operation code,
 * returning either a typed OperatorResult or one of the error results (operation not allowed,
 * invalid type, evaluation exception). The only shared state is the type field and the current
 * user's e-mail and UPN, which are read from preferences during the "is in my informations" test.
 */
package com.c2s.formlib.model.items.compute;

import android.text.TextUtils;

import com.c2s.formlib.model.items.Choice;
import com.c2s.formlib.model.items.ChoiceList;
import com.c2s.formlib.model.items.Visibility.AndOperator;
import com.c2s.formlib.model.items.Visibility.ContainsOperator;
import com.c2s.formlib.model.items.Visibility.ContainsTextOperator;
import com.c2s.formlib.model.items.Visibility.DifferentOperator;
import com.c2s.formlib.model.items.Visibility.EndsWithOperator;
import com.c2s.formlib.model.items.Visibility.EqualOperator;
import com.c2s.formlib.model.items.Visibility.GreaterOperator;
import com.c2s.formlib.model.items.Visibility.GreaterOrEqualOperator;
import com.c2s.formlib.model.items.Visibility.IsEmptyOperator;
import com.c2s.formlib.model.items.Visibility.IsInMyInformationsOperator;
import com.c2s.formlib.model.items.Visibility.IsNotEmptyOperator;
import com.c2s.formlib.model.items.Visibility.LessOperator;
import com.c2s.formlib.model.items.Visibility.LessOrEqualOperator;
import com.c2s.formlib.model.items.Visibility.NotContainsOperator;
import com.c2s.formlib.model.items.Visibility.NotContainsTextOperator;
import com.c2s.formlib.model.items.Visibility.OrOperator;
import com.c2s.formlib.model.items.Visibility.StartsWithOperator;
import com.c2s.formlib.model.items.compute.transition.ControlReferenceReceiver;
import com.c2s.formlib.model.items.compute.transition.ParameterReferenceOperator;
import com.c2s.formlib.model.items.compute.transition.ParenthesisOperator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.BaseApplication;
import app.form.field.FormUnit;
import app.preferences.PreferenceStore;

import util.BooleanConverter;
import util.DateUtils;
import util.IntegerConverter;
import util.LongConverter;
import util.NumberConverter;
import util.StringHelper;

/**
 * Operator class used for formula
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSubTypes({
        // Each name is the string value of the JSON "type" property that selects the concrete
        // class on deserialization. The names 0 to 3, 10 to 25, 41 and 42 coincide with the OP_
        // codes declared below. The names 4 to 8, 40 and 43 to 45 have no matching operation code
        // in this class.
        @JsonSubTypes.Type(value = AddOperator.class, name = "0"),
        @JsonSubTypes.Type(value = SubOperator.class, name = "1"),
        @JsonSubTypes.Type(value = MultiplyOperator.class, name = "2"),
        @JsonSubTypes.Type(value = DivideOperator.class, name = "3"),
        @JsonSubTypes.Type(value = ConstantOperator.class, name = "4"),
        @JsonSubTypes.Type(value = ControlReference.class, name = "5"),
        @JsonSubTypes.Type(value = ConstantStringOperator.class, name = "6"),
        @JsonSubTypes.Type(value = SumOperator.class, name = "7"),
        @JsonSubTypes.Type(value = AvgOperator.class, name = "8"),

        @JsonSubTypes.Type(value = EqualOperator.class, name = "10"),
        @JsonSubTypes.Type(value = LessOperator.class, name = "11"),
        @JsonSubTypes.Type(value = GreaterOperator.class, name = "12"),
        @JsonSubTypes.Type(value = LessOrEqualOperator.class, name = "13"),
        @JsonSubTypes.Type(value = GreaterOrEqualOperator.class, name = "14"),
        @JsonSubTypes.Type(value = DifferentOperator.class, name = "15"),
        @JsonSubTypes.Type(value = ContainsOperator.class, name = "16"),
        @JsonSubTypes.Type(value = NotContainsOperator.class, name = "17"),
        @JsonSubTypes.Type(value = StartsWithOperator.class, name = "18"),
        @JsonSubTypes.Type(value = EndsWithOperator.class, name = "19"),
        @JsonSubTypes.Type(value = IsEmptyOperator.class, name = "20"),
        @JsonSubTypes.Type(value = IsNotEmptyOperator.class, name = "21"),
        @JsonSubTypes.Type(value = IsInMyInformationsOperator.class, name = "22"),
        @JsonSubTypes.Type(value = IIfOperator.class, name = "23"),
        @JsonSubTypes.Type(value = ContainsTextOperator.class, name = "24"),
        @JsonSubTypes.Type(value = NotContainsTextOperator.class, name = "25"),

        @JsonSubTypes.Type(value = AndOperator.class, name = "41"),
        @JsonSubTypes.Type(value = OrOperator.class, name = "42"),

        @JsonSubTypes.Type(value = MultiOperator.class, name = "44"),
        @JsonSubTypes.Type(value = ParenthesisOperator.class, name = "40"),
        @JsonSubTypes.Type(value = ParameterReferenceOperator.class, name = "43"),

        @JsonSubTypes.Type(value = ControlReferenceReceiver.class, name = "45")

})
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, property = "type", use = JsonTypeInfo.Id.NAME)
public abstract class Operator {

    // Operation codes passed as the int operation argument to baseEval and its helpers. Each leaf
    // helper handles only a subset and answers createAsOperationNotAllowed for any other code.
    public static final int OP_ADD = 0;
    public static final int OP_SUB = 1;
    public static final int OP_MUL = 2;
    public static final int OP_DIV = 3;


    // Comparison and text codes. 20, 21 and 22 are the unary ones recognised by isUnaryOperator,
    // and baseEval handles them without looking at the right operand.
    public static final int OP_EQUAL = 10;
    public static final int OP_LESS = 11;
    public static final int OP_GREATER = 12;
    public static final int OP_LESS_OR_EQUAL = 13;
    public static final int OP_GREATER_OR_EQUAL = 14;
    public static final int OP_DIFFERENT = 15;
    public static final int OP_CONTAINS = 16;
    public static final int OP_NOT_CONTAINS = 17;
    public static final int OP_STARTS_WITH = 18;
    public static final int OP_ENDS_WITH = 19;
    public static final int OP_IS_EMPTY = 20;
    public static final int OP_IS_NOT_EMPTY = 21;
    public static final int OP_IS_IN_MY_INFORMATIONS = 22;  // compares the value with the current user's e-mail or UPN
    public static final int OP_IIF = 23;
    public static final int OP_CONTAINSTEXT = 24;
    public static final int OP_NOT_CONTAINSTEXT = 25;

    // Logical codes; among the helpers here only the boolean-with-boolean path accepts them, so
    // AND or OR on numbers or strings is not allowed.
    public static final int OP_AND = 41;
    public static final int OP_OR = 42;

    // Subtype discriminator, bound to the JSON "type" property; the copy constructor carries it
    // over to clones.
    @JsonProperty("type")
    public String type;

    // Combines two already evaluated operands. Example: Integer 5 (type 0) ADD Double 2.5 (type 2)
    // goes to baseEvalAsInteger, whose case 2 calls baseEvalAsDoubleAsDouble(5.0, 2.5) and yields
    // Double 7.5 with type 2. The result type therefore depends on both operand types, not only
    // the left one.
    protected OperatorResult baseEval(OperatorResult leftOperand, OperatorResult rightOperand, int operation) {

        // Unary codes are checked before the type switch because they take a single operand, so
        // the right operand may be meaningless or absent for them.
        if (isUnaryOperator(operation)) {
            return baseEvalUnary(leftOperand, operation);

        }
        // Any left type code not listed here, such as 10, falls to the default and yields an
        // invalid-type result.
        switch (leftOperand.EvalResultType) // dispatch on the left operand's type
        {
            case 8: // boolean
                return baseEvalAsBoolean((Boolean) leftOperand.EvalResult, rightOperand, operation);

            case 0: // integer
                return baseEvalAsInteger((Integer) leftOperand.EvalResult, rightOperand, operation);

            case 1: // long
                return baseEvalAsLong((Long) leftOperand.EvalResult, rightOperand, operation);

            // A null Double is treated as 0.0, so arithmetic on an empty numeric value still
            // produces a number instead of failing on unboxing.
            case 2: { // double
                Double doubleValue = (Double) leftOperand.EvalResult;
                if (doubleValue == null)
                    doubleValue = 0.0;
                return baseEvalAsDouble(doubleValue, rightOperand, operation);
            }
            case 7: // string
                return baseEvalAsString((String) leftOperand.EvalResult, rightOperand, operation);

            // Codes 3, 4 and 5 share one helper, but the code is passed along so that a string
            // right operand is parsed as a date, a time, or a date and time.
            case 3: // date
                return baseEvalAsDate((Date) leftOperand.EvalResult, 3, rightOperand, operation);

            case 4: // time
                return baseEvalAsDate((Date) leftOperand.EvalResult, 4, rightOperand, operation);

            case 5: // date and time
                return baseEvalAsDate((Date) leftOperand.EvalResult, 5, rightOperand, operation);

            case 6: // duration
                return baseEvalAsDuration((Long) leftOperand.EvalResult, rightOperand, operation);

            case 9: // choice list
                // The instanceof guard turns a mismatched payload into an invalid-type result
                // instead of a ClassCastException.
                if (leftOperand.EvalResult instanceof ChoiceList) {
                    return baseEvalAsChoiceList((ChoiceList) leftOperand.EvalResult, rightOperand, operation);
                }
                return OperatorResult.createAsInvalidType();
            case 11: // choice
                if (leftOperand.EvalResult instanceof Choice) {
                    return baseEvalAsChoice((Choice) leftOperand.EvalResult, rightOperand, operation);
                }
                return OperatorResult.createAsInvalidType();
            default:
                return OperatorResult.createAsInvalidType();
        }
    }

    // True only for IS_EMPTY (20), IS_NOT_EMPTY (21) and IS_IN_MY_INFORMATIONS (22).
    protected boolean isUnaryOperator(int operation) {
        return (operation == OP_IS_EMPTY || operation == OP_IS_NOT_EMPTY || operation == OP_IS_IN_MY_INFORMATIONS);
    }


    // Dispatches a boolean left operand on the right operand's type. Long (1), dates, durations,
    // choices and lists on the right are not allowed. A string right operand is converted by
    // BooleanConverter with Boolean.FALSE passed as the fallback.
    protected OperatorResult baseEvalAsBoolean(boolean leftOperand, OperatorResult rightOperand, int operation) {

        switch (rightOperand.EvalResultType) // dispatch on the right operand's type
        {
            case 8:
                return baseEvalAsBooleanAsBoolean(leftOperand, (Boolean) rightOperand.EvalResult, operation);

            case 0:
                return baseEvalAsBooleanAsInteger(leftOperand, (Integer) rightOperand.EvalResult, operation);

            case 2: {
                Double doubleValue = (Double) rightOperand.EvalResult;
                if (doubleValue == null)
                    doubleValue = 0.0;
                return baseEvalAsBooleanAsDouble(leftOperand, doubleValue, operation);
            }
            case 7:
                return baseEvalAsBooleanAsBoolean(leftOperand,
                        BooleanConverter.parseBoolean((String) rightOperand.EvalResult, Boolean.FALSE), operation);

            default:
                return OperatorResult.createAsOperationNotAllowed();
        }
    }

    // Accepts only EQUAL, DIFFERENT, AND and OR. Both sides are already evaluated before this
    // point, so AND and OR here do not short-circuit the evaluation of operands.
    private OperatorResult baseEvalAsBooleanAsBoolean(boolean leftOperand, boolean rightOperand, int operation) {
        OperatorResult result = new OperatorResult();
        Boolean boolResult = Boolean.FALSE;

        switch (operation) {
            case OP_EQUAL:
                boolResult = (leftOperand == rightOperand);
                break;
            case OP_DIFFERENT:
                boolResult = (leftOperand != rightOperand);
                break;
            case OP_AND:
                boolResult = (leftOperand && rightOperand);
                break;
            case OP_OR:
                boolResult = (leftOperand || rightOperand);
                break;
            default:
                return OperatorResult.createAsOperationNotAllowed();
        }

        return OperatorResult.createAsBooleanResult(boolResult);

    }

    // Treats the integer as a 0/1 flag. Example: true EQUAL 1 gives true, true EQUAL 0 gives
    // false, and true EQUAL 2 is not allowed rather than false.
    private OperatorResult baseEvalAsBooleanAsInteger(boolean leftOperand, int rightOperand, int operation) {
        OperatorResult result = new OperatorResult();
        Boolean boolResult = Boolean.FALSE;

        switch (operation) {
            case OP_EQUAL:
                if (rightOperand == 1)        //0/false & 1/true
                {
                    boolResult = leftOperand;
                } else if (rightOperand == 0) {
                    boolResult = !leftOperand;
                } else {
                    return OperatorResult.createAsOperationNotAllowed();
                }
                break;
            case OP_DIFFERENT:
                if (rightOperand == 1)        //0/false & 1/true
                {
                    boolResult = !leftOperand;
                } else if (rightOperand == 0) {
                    boolResult = leftOperand;
                } else {
                    return OperatorResult.createAsOperationNotAllowed();
                }

                break;

            default:
                return OperatorResult.createAsOperationNotAllowed();
        }

        return OperatorResult.createAsBooleanResult(boolResult);
    }

    // Same 0/1 flag rule as the integer variant, with exact double matches. Example: false
    // DIFFERENT 1.0 gives true, while any value such as 0.5 is not allowed.
    private OperatorResult baseEvalAsBooleanAsDouble(boolean leftOperand, double rightOperand, int operation) {
        OperatorResult result = new OperatorResult();
        Boolean boolResult = Boolean.FALSE;

        switch (operation) {
            case OP_EQUAL:
                if (rightOperand == 1.0)        //0/false & 1/true
                {
                    boolResult = leftOperand;
                } else if (rightOperand == 0.0) {
                    boolResult = !leftOperand;
                } else {
                    return OperatorResult.createAsOperationNotAllowed();
                }
                break;
            case OP_DIFFERENT:
                if (rightOperand == 1.0)        //0/false & 1/true
                {
                    boolResult = !leftOperand;
                } else if (rightOperand == 0.0) {
                    boolResult = leftOperand;
                } else {
                    return OperatorResult.createAsOperationNotAllowed();
                }

                break;

            default:
                return OperatorResult.createAsOperationNotAllowed();
        }

        return OperatorResult.createAsBooleanResult(boolResult);
    }

    // Widens the arithmetic to match the right operand. A long right operand switches to long math
    // and a double to double math. A string is parsed as an integer. Dates, date-times and
    // durations (3, 5, 6) are not allowed, and any other code, including time (4) and boolean (8),
    // is an invalid type.
    protected OperatorResult baseEvalAsInteger(Integer leftOperand, OperatorResult rightOperand, int operation) {

        switch (rightOperand.EvalResultType) // dispatch on the right operand's type
        {
            case 3:
                return OperatorResult.createAsOperationNotAllowed();
            case 5:
                return OperatorResult.createAsOperationNotAllowed();
            case 6:
                return OperatorResult.createAsOperationNotAllowed();

            case 0:
                return baseEvalAsIntegerAsInteger(leftOperand, (Integer) rightOperand.EvalResult, operation);

            // Example: Integer 3 ADD Long 4 becomes baseEvalAsLongAsLong(3L, 4L) and yields Long 7
            // with type 1.
            case 1:
                return baseEvalAsLongAsLong(leftOperand.longValue(), (Long) rightOperand.EvalResult, operation);

            case 2: {
                Double doubleValue = (Double) rightOperand.EvalResult;
                if (doubleValue == null) {
                    doubleValue = 0.0;
                }
                return baseEvalAsDoubleAsDouble(leftOperand.doubleValue(), doubleValue, operation);
            }
            case 7: {
                // A string that IntegerConverter cannot parse, such as "abc", returns null and
                // makes the operation not allowed.
                Integer integerResult = IntegerConverter.parseInteger(rightOperand.EvalResult.toString());
                if (integerResult != null)
                    return baseEvalAsIntegerAsInteger(leftOperand, integerResult, operation);
                else
                    return OperatorResult.createAsOperationNotAllowed();
            }

            default:
                return OperatorResult.createAsInvalidType();
        }

    }

    // ADD, SUB and MUL are computed in BigInteger and range-checked before narrowing, so a result
    // outside int does not wrap. Example: 2147483647 ADD 1 gives 2147483648, which is above
    // Integer.MAX_VALUE and yields an evaluation exception. DIV always produces a double: 7 DIV 2
    // gives 3.5 with type 2.
    private OperatorResult baseEvalAsIntegerAsInteger(Integer leftOperand, Integer rightOperand, int operation) {
        OperatorResult result = new OperatorResult();

        //Use BigInteger to calculate and detect if there is an overflow
        BigInteger bigLeftOperand = BigInteger.valueOf(leftOperand);
        BigInteger bigRightOperand = BigInteger.valueOf(rightOperand);


        switch (operation) {
            case OP_ADD:
                bigLeftOperand = bigLeftOperand.add(bigRightOperand);
                if (isIntegerOverflow(bigLeftOperand))
                    return OperatorResult.createAsEvalException();
                result.EvalResultType = 0;
                result.EvalResult = bigLeftOperand.intValue();
                break;
            case OP_SUB:
                bigLeftOperand = bigLeftOperand.subtract(bigRightOperand);
                if (isIntegerOverflow(bigLeftOperand))
                    return OperatorResult.createAsEvalException();
                result.EvalResultType = 0;
                result.EvalResult = bigLeftOperand.intValue();
                break;
            case OP_MUL:
                bigLeftOperand = bigLeftOperand.multiply(bigRightOperand);
                if (isIntegerOverflow(bigLeftOperand))
                    return OperatorResult.createAsEvalException();
                result.EvalResultType = 0;
                result.EvalResult = bigLeftOperand.intValue();
                break;
            case OP_DIV:
                // Division by zero is reported as not allowed before any division is attempted.
                if (rightOperand == 0) {
                    return OperatorResult.createAsOperationNotAllowed();
                }
                // The quotient is typed as double even when it is exact, so 6 DIV 3 gives Double
                // 2.0 and not Integer 2.
                result.EvalResultType = 2;
                result.EvalResult = leftOperand.doubleValue() / rightOperand;
                break;

            case OP_LESS:
                // The ordering comparisons unbox both Integers and return a boolean result (type
                // 8).
                boolean boolResult = (leftOperand < rightOperand);
                return OperatorResult.createAsBooleanResult(boolResult);

            case OP_LESS_OR_EQUAL:
                boolResult = (leftOperand <= rightOperand);
                return OperatorResult.createAsBooleanResult(boolResult);

            case OP_GREATER:
                boolResult = (leftOperand > rightOperand);
                return OperatorResult.createAsBooleanResult(boolResult);

            case OP_GREATER_OR_EQUAL:
                boolResult = (leftOperand >= rightOperand);
                return OperatorResult.createAsBooleanResult(boolResult);

            case OP_EQUAL:
                // intValue() forces a value comparison; with == on two Integer objects Java
                // compares references, which fails for values outside the small cached range.
                boolResult = (leftOperand.intValue() == rightOperand.intValue());
                return OperatorResult.createAsBooleanResult(boolResult);

            case OP_DIFFERENT:
                boolResult = (leftOperand.intValue() != rightOperand.intValue());
                return OperatorResult.createAsBooleanResult(boolResult);

            default:
                return OperatorResult.createAsOperationNotAllowed();
        }

        return result;
    }

    // Dispatches a long left operand. An integer right operand is widened to long, a double
    // switches to double math, and a string is parsed with LongConverter. Unparsable strings are
    // not allowed, and any unlisted type code is an invalid type.
    protected OperatorResult baseEvalAsLong(Long leftOperand, OperatorResult rightOperand, int operation) {

        switch (rightOperand.EvalResultType) // dispatch on the right operand's type
        {
            case 3:
                return OperatorResult.createAsOperationNotAllowed();
            case 5:
                return OperatorResult.createAsOperationNotAllowed();
            case 6:
                return OperatorResult.createAsOperationNotAllowed();

            case 0:
                return baseEvalAsLongAsLong(leftOperand, ((Integer) rightOperand.EvalResult).longValue(), operation);

            case 1:
                return baseEvalAsLongAsLong(leftOperand, (Long) rightOperand.EvalResult, operation);

            case 2: {
                Double doubleValue = (Double) rightOperand.EvalResult;
                if (doubleValue == null) {
                    doubleValue = 0.0;
                }
                return baseEvalAsDoubleAsDouble(leftOperand.longValue(), doubleValue, operation);
            }
            case 7: {
                Long longResult = LongConverter.parseLong(rightOperand.EvalResult.toString());
                if (longResult != null)
                    return baseEvalAsLongAsLong(leftOperand, longResult, operation);
                else
                    return OperatorResult.createAsOperationNotAllowed();
            }

            default:
                return OperatorResult.createAsInvalidType();
        }
    }

    // ADD, SUB and MUL use plain Java long arithmetic and keep type 1. DIV is converted to double:
    // 7L DIV 2L gives 3.5 with type 2. A zero divisor is not allowed.
    private OperatorResult baseEvalAsLongAsLong(Long leftOperand, Long rightOperand, int operation) {
        OperatorResult result = new OperatorResult();

        switch (operation) {
            case OP_ADD:
                result.EvalResultType = 1;
                result.EvalResult = leftOperand + rightOperand;
                break;
            case OP_SUB:
                result.EvalResultType = 1;
                result.EvalResult = leftOperand - rightOperand;
                break;
            case OP_MUL:
                result.EvalResultType = 1;
                result.EvalResult = leftOperand * rightOperand;
                break;
            case OP_DIV:
                if (rightOperand == 0) {
                    return OperatorResult.createAsOperationNotAllowed();
                }
                result.EvalResultType = 2;
                result.EvalResult = leftOperand.doubleValue() / rightOperand;
                break;

            case OP_LESS:
                boolean boolResult = (leftOperand < rightOperand);
                return OperatorResult.createAsBooleanResult(boolResult);

            case OP_LESS_OR_EQUAL:
                boolResult = (leftOperand <= rightOperand);
                return OperatorResult.createAsBooleanResult(boolResult);

            case OP_GREATER:
                boolResult = (leftOperand > rightOperand);
                return OperatorResult.createAsBooleanResult(boolResult);

            case OP_GREATER_OR_EQUAL:
                boolResult = (leftOperand >= rightOperand);
                return OperatorResult.createAsBooleanResult(boolResult);

            case OP_EQUAL:
                // longValue() compares values; == on two Long objects would compare references.
                boolResult = (leftOperand.longValue() == rightOperand.longValue());
                return OperatorResult.createAsBooleanResult(boolResult);

            case OP_DIFFERENT:
                boolResult = (leftOperand.longValue() != rightOperand.longValue());
                return OperatorResult.createAsBooleanResult(boolResult);

            default:
                return OperatorResult.createAsOperationNotAllowed();
        }

        return result;
    }


    // Every numeric right operand is converted to double, so the result of arithmetic is always a
    // double. Example: 1.5 ADD Long 2 gives 3.5. A string is parsed with
    // NumberConverter.parseDouble, and a null parse result makes the operation not allowed.
    protected OperatorResult baseEvalAsDouble(double leftOperand, OperatorResult rightOperand, int operation) {

        switch (rightOperand.EvalResultType) // dispatch on the right operand's type
        {
            case 3:
                return OperatorResult.createAsOperationNotAllowed();
            case 5:
                return OperatorResult.createAsOperationNotAllowed();
            case 6:
                return OperatorResult.createAsOperationNotAllowed();

            case 0:
                return baseEvalAsDoubleAsDouble(leftOperand, ((Integer) rightOperand.EvalResult).doubleValue(), operation);

            case 1:
                return baseEvalAsDoubleAsDouble(leftOperand, ((Long) rightOperand.EvalResult).doubleValue(), operation);

            case 2:
                // A null Double on the right counts as 0.0, matching the left-side rule in
                // baseEval.
                Double value = (Double) rightOperand.EvalResult;
                if (value == null)
                    value = 0.0;
                return baseEvalAsDoubleAsDouble(leftOperand, value, operation);

            case 7:
                Double doubleResult = NumberConverter.parseDouble(rightOperand.EvalResult.toString());
                if (doubleResult != null) {
                    return baseEvalAsDoubleAsDouble(leftOperand, doubleResult, operation);
                } else {
                    return OperatorResult.createAsOperationNotAllowed();
                }

            default:
                return OperatorResult.createAsInvalidType();
        }
    }

    // Arithmetic results are Double with type 2. Comparisons are exact, so 0.1 ADD 0.2 compared
    // EQUAL to 0.3 gives false because of binary rounding.
    private OperatorResult baseEvalAsDoubleAsDouble(double leftOperand, double rightOperand, int operation) {
        OperatorResult result = new OperatorResult();
        switch (operation) {
            case OP_ADD:
                result.EvalResultType = 2;
                result.EvalResult = leftOperand + rightOperand;
                break;
            case OP_SUB:
                result.EvalResultType = 2;
                result.EvalResult = leftOperand - rightOperand;
                break;
            case OP_MUL:
                result.EvalResultType = 2;
                result.EvalResult = leftOperand * rightOperand;
                break;
            case OP_DIV:
                // The check also catches -0.0, because -0.0 == 0 is true in Java, so DIV never
                // produces Infinity or NaN from a zero divisor.
                if (rightOperand == 0) {
                    return OperatorResult.createAsOperationNotAllowed();
                }
                result.EvalResultType = 2;
                result.EvalResult = leftOperand / rightOperand;
                break;

            case OP_LESS:
                boolean boolResult = (leftOperand < rightOperand);
                return OperatorResult.createAsBooleanResult(boolResult);

            case OP_LESS_OR_EQUAL:
                boolResult = (leftOperand <= rightOperand);
                return OperatorResult.createAsBooleanResult(boolResult);

            case OP_GREATER:
                boolResult = (leftOperand > rightOperand);
                return OperatorResult.createAsBooleanResult(boolResult);

            case OP_GREATER_OR_EQUAL:
                boolResult = (leftOperand >= rightOperand);
                return OperatorResult.createAsBooleanResult(boolResult);

            case OP_EQUAL:
                boolResult = (leftOperand == rightOperand);
                return OperatorResult.createAsBooleanResult(boolResult);

            case OP_DIFFERENT:
                boolResult = (leftOperand != rightOperand);
                return OperatorResult.createAsBooleanResult(boolResult);

            default:
                return OperatorResult.createAsOperationNotAllowed();
        }

        return result;
    }


    // Only string (7) and double (2) right operands are accepted. A double is turned into text
    // with toString, so 2.5 becomes "2.5" before the string operation. Integers, longs, booleans
    // and dates on the right are not allowed.
    protected OperatorResult baseEvalAsString(String leftOperand, OperatorResult rightOperand, int operation) {

        String strValue;
        switch (rightOperand.EvalResultType) // only string and double right operands are allowed
        {
            case 7:
                strValue = (String) rightOperand.EvalResult;
                break;

            case 2:
                strValue = rightOperand.EvalResult.toString();
                break;

            default:
                return OperatorResult.createAsOperationNotAllowed();
        }

        return baseEvalAsStringAsString(leftOperand, strValue, operation);

    }


    // ADD concatenates and treats a null side as absent: null ADD "b" gives "b", "a" ADD null
    // gives "a", and null ADD null gives null. The other codes return boolean results. Any code
    // that is not handled here is not allowed.
    private OperatorResult baseEvalAsStringAsString(String leftOperand, String rightOperand, int operation) {
        OperatorResult result = new OperatorResult();
        Boolean boolResult = Boolean.FALSE;

        switch (operation) {
            case OP_ADD:
                result.EvalResultType = 7;
                if (leftOperand == null) {
                    result.EvalResult = rightOperand;
                } else {
                    if (rightOperand == null)
                        result.EvalResult = leftOperand;
                    else
                        result.EvalResult = leftOperand + rightOperand;
                }
                break;
            case OP_EQUAL:
                // EQUAL and DIFFERENT are exact negations of each other, both delegating to
                // StringHelper.equalsIgnoreEmpty.
                boolResult = StringHelper.equalsIgnoreEmpty(leftOperand, rightOperand);
                return OperatorResult.createAsBooleanResult(boolResult);

            case OP_DIFFERENT:
                boolResult = !StringHelper.equalsIgnoreEmpty(leftOperand, rightOperand);
                return OperatorResult.createAsBooleanResult(boolResult);

            case OP_CONTAINS:
                if ((leftOperand == null) || (rightOperand == null)) {
                    boolResult = false;
                } else                 // case-insensitive match
                {
                    // Pattern.quote makes the right operand a literal, so "a.b" matches only the
                    // text "a.b" and not "axb". CASE_INSENSITIVE without UNICODE_CASE folds only
                    // ASCII letters. Example: "Hello" CONTAINS "ELL" gives true.
                    Pattern pattern = Pattern.compile(Pattern.quote(rightOperand), Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(leftOperand);
                    boolResult = matcher.find();
                }

                return OperatorResult.createAsBooleanResult(boolResult);

            case OP_NOT_CONTAINS: {
                // A null side gives true, so NOT_CONTAINS stays the complement of CONTAINS even on
                // null input.
                if ((leftOperand == null) || (rightOperand == null)) {
                    boolResult = true;
                } else                 // case-insensitive match
                {
                    Pattern pattern = Pattern.compile(Pattern.quote(rightOperand), Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(leftOperand);
                    boolResult = !matcher.find();
                }
                return OperatorResult.createAsBooleanResult(boolResult);
            }
            // On plain strings the TEXT variants use the same literal, case-insensitive search as
            // CONTAINS and NOT_CONTAINS. They differ only on the choice-list path, where
            // containsText is called instead of containsElement.
            case OP_NOT_CONTAINSTEXT: {
                if ((leftOperand == null) || (rightOperand == null)) {
                    boolResult = true;
                } else                 // case-insensitive match
                {
                    Pattern pattern = Pattern.compile(Pattern.quote(rightOperand), Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(leftOperand);
                    boolResult = !matcher.find();
                }
                return OperatorResult.createAsBooleanResult(boolResult);
            }
            case OP_CONTAINSTEXT: {
                if ((leftOperand == null) || (rightOperand == null)) {
                    boolResult = false;
                } else                 // case-insensitive match
                {
                    Pattern pattern = Pattern.compile(Pattern.quote(rightOperand), Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(leftOperand);
                    boolResult = matcher.find();
                }

                return OperatorResult.createAsBooleanResult(boolResult);
            }

            case OP_STARTS_WITH:
                if ((leftOperand == null) || (rightOperand == null)) {
                    boolResult = false;
                } else
                    // case-insensitive match
                {
                    // regionMatches with ignoreCase true returns false when the prefix is longer
                    // than the left string. An empty prefix matches. Example: "Report" STARTS_WITH
                    // "rep" gives true.
                    boolResult = leftOperand.regionMatches(true, 0, rightOperand, 0, rightOperand.length());
                }
                return OperatorResult.createAsBooleanResult(boolResult);


            case OP_ENDS_WITH:
                // The length guard keeps the start offset below from going negative. Example: "ab"
                // ENDS_WITH "abc" gives false directly.
                if ((leftOperand == null) || (rightOperand == null) || (leftOperand.length() < rightOperand.length())) {
                    boolResult = false;
                } else
                    // case-insensitive match
                {
                    // Matching starts at the left length minus the suffix length. Example:
                    // "Invoice.PDF" (11 chars) with ".pdf" (4 chars) compares from index 7 and
                    // gives true.
                    boolResult = leftOperand.regionMatches(true, leftOperand.length() - rightOperand.length(), rightOperand, 0, rightOperand.length());
                }
                return OperatorResult.createAsBooleanResult(boolResult);

            // baseEval sends IS_EMPTY and IS_NOT_EMPTY to baseEvalUnary before any type dispatch.
            // These cases are therefore reached only when this path is entered without going
            // through baseEval. TextUtils.isEmpty is true for null or "".
            case OP_IS_EMPTY:
                boolResult = TextUtils.isEmpty(leftOperand);
                return OperatorResult.createAsBooleanResult(boolResult);

            case OP_IS_NOT_EMPTY:
                boolResult = !TextUtils.isEmpty(leftOperand);
                return OperatorResult.createAsBooleanResult(boolResult);


            default:
                return OperatorResult.createAsOperationNotAllowed();
        }

        return result;
    }


    // A right choice is compared by its value string. A string right operand is handled by
    // wrapping the single left choice in a one-element ChoiceList, so the same list-against-string
    // rules apply to a lone choice. Every other right type is not allowed.
    protected OperatorResult baseEvalAsChoice(Choice leftOperand, OperatorResult rightOperand, int operation) {

        //TODO Add equal with ChoiceList
        switch (rightOperand.EvalResultType) // dispatch on the right operand's type
        {
            case 11:
                return baseEvalAsChoiceAsChoice(leftOperand, (Choice) rightOperand.EvalResult, operation);
            case 7:
                ChoiceList choiceList = new ChoiceList();
                choiceList.add(leftOperand);
                return baseEvalAsChoiceListAsString(choiceList, (String) rightOperand.EvalResult, operation);
            default:
                return OperatorResult.createAsOperationNotAllowed();
        }
    }

    private OperatorResult baseEvalAsChoiceAsChoice(Choice leftOperand, Choice rightOperand, int operation) {
        // A null right choice becomes a null string, so it is compared as a missing value.
        return (baseEvalAsChoiceAsString(leftOperand, ((rightOperand == null) ? null : rightOperand.getChoiceValue()), operation));

    }

    // For a single choice, CONTAINS and NOT_CONTAINS mean that its value equals or differs from
    // the string. Every other code is delegated to the string operations on the choice's value.
    // With a null left choice, CONTAINS gives false, NOT_CONTAINS gives true, and any other code
    // gives false.
    private OperatorResult baseEvalAsChoiceAsString(Choice leftChoice, String rightOperand, int operation) {
        OperatorResult result = new OperatorResult();
        Boolean boolResult = Boolean.FALSE;
        result.EvalResultType = 8;

        switch (operation) {

            case OP_CONTAINS: {
                if (leftChoice == null) {
                    boolResult = Boolean.FALSE;
                } else {
                    boolResult = StringHelper.equalsIgnoreEmpty(leftChoice.getChoiceValue(), rightOperand);
                }
            }
            break;

            case OP_NOT_CONTAINS: {
                if (leftChoice == null) {
                    boolResult = Boolean.TRUE;
                } else {
                    boolResult = !StringHelper.equalsIgnoreEmpty(leftChoice.getChoiceValue(), rightOperand);
                }
            }
            break;
            default:
                if (leftChoice != null) {
                    return baseEvalAsStringAsString(leftChoice.getChoiceValue(), rightOperand, operation);
                }
                boolResult = Boolean.FALSE;
                break;
        }

        result.EvalResult = boolResult;
        return result;
    }


    // Only another ChoiceList (9) or a string (7) is accepted on the right; anything else,
    // including a single Choice, is not allowed.
    protected OperatorResult baseEvalAsChoiceList(ChoiceList leftOperand, OperatorResult rightOperand, int operation) {

        //TODO Add equal with ChoiceList
        switch (rightOperand.EvalResultType) // dispatch on the right operand's type
        {

            case 9:
                return baseEvalAsChoiceListAsChoiceList(leftOperand, (ChoiceList) rightOperand.EvalResult, operation);
            case 7:
                return baseEvalAsChoiceListAsString(leftOperand, (String) rightOperand.EvalResult, operation);
            default:
                return OperatorResult.createAsOperationNotAllowed();
        }
    }

    // Only CONTAINS and NOT_CONTAINS are supported between two lists, both using containsElement
    // with false as the flag. NOT_CONTAINS is the exact negation of CONTAINS.
    private OperatorResult baseEvalAsChoiceListAsChoiceList(ChoiceList leftOperand, ChoiceList rightOperand, int operation) {
        OperatorResult result = new OperatorResult();

        switch (operation) {

            case OP_CONTAINS:
                result.EvalResultType = 8;
                result.EvalResult = leftOperand.containsElement(rightOperand, false);
                return result;

            case OP_NOT_CONTAINS:
                result.EvalResultType = 8;
                result.EvalResult = !leftOperand.containsElement(rightOperand, false);
                return result;
            default:
                return OperatorResult.createAsOperationNotAllowed();
        }

    }

    // Each case fills the fresh list from the right string through ChoiceList.populateWithValues
    // and passes the Boolean it returns on to the ChoiceList test. CONTAINS and CONTAINSTEXT call
    // it with false as the third argument. EQUAL, DIFFERENT, NOT_CONTAINS and NOT_CONTAINSTEXT
    // call it with true. When it returns null, every case, including the negated ones, yields
    // false.
    private OperatorResult baseEvalAsChoiceListAsString(ChoiceList leftOperand, String rightOperand, int operation) {
        OperatorResult result = new OperatorResult();
        Boolean boolResult = Boolean.FALSE;

        // The list is created once per call and filled by whichever single case runs, so no values
        // leak between evaluations.
        ChoiceList list = new ChoiceList();
        switch (operation) {

            case OP_CONTAINS:
                result.EvalResultType = 8;
                Boolean isRightOperandContainsCRSep = ChoiceList.populateWithValues(list, rightOperand, false);
                if (isRightOperandContainsCRSep != null) {
                    boolResult = leftOperand.containsElement(list, isRightOperandContainsCRSep);
                } else {
                    boolResult = false;
                }
                result.EvalResult = boolResult;
                return result;

            case OP_CONTAINSTEXT:
                result.EvalResultType = 8;
                Boolean isRightOperandContainsCRSepText = ChoiceList.populateWithValues(list, rightOperand, false);
                if (isRightOperandContainsCRSepText != null) {
                    boolResult = leftOperand.containsText(list, isRightOperandContainsCRSepText);
                } else {
                    boolResult = false;
                }
                result.EvalResult = boolResult;
                return result;


            case OP_EQUAL:
                result.EvalResultType = 8;
                Boolean isRightOperandEqualCRSep = ChoiceList.populateWithValues(list, rightOperand, true);
                if (isRightOperandEqualCRSep != null) {
                    boolResult = leftOperand.isequals(list, isRightOperandEqualCRSep);
                } else {
                    boolResult = false;
                }
                result.EvalResult = boolResult;
                return result;

            case OP_DIFFERENT:
                result.EvalResultType = 8;
                Boolean isRightOperandDifferentCRSep = ChoiceList.populateWithValues(list, rightOperand, true);
                if (isRightOperandDifferentCRSep != null) {
                    boolResult = !leftOperand.isequals(list, isRightOperandDifferentCRSep);
                } else {
                    boolResult = false;
                }
                result.EvalResult = boolResult;
                return result;

            case OP_NOT_CONTAINS:
                result.EvalResultType = 8;
                Boolean isRightOperandNotContainsCRSep = ChoiceList.populateWithValues(list, rightOperand, true);
                if (isRightOperandNotContainsCRSep != null) {
                    boolResult = !leftOperand.containsElement(list, isRightOperandNotContainsCRSep);
                } else {
                    boolResult = false;
                }
                result.EvalResult = boolResult;
                return result;

            case OP_NOT_CONTAINSTEXT:
                result.EvalResultType = 8;
                Boolean isRightOperandNotContainsText = ChoiceList.populateWithValues(list, rightOperand, true);
                if (isRightOperandNotContainsText != null) {
                    boolResult = !leftOperand.containsText(list, isRightOperandNotContainsText);
                } else {
                    boolResult = false;
                }
                result.EvalResult = boolResult;
                return result;


            default:
                return OperatorResult.createAsOperationNotAllowed();
        }

    }


    // Dispatches a date-like left operand. Date, time or date-time on the right is compared
    // directly. A string is either a relative period or a value parsed according to leftdatatype.
    // Numbers, durations and booleans are not allowed. Any unlisted code is an invalid type.
    protected OperatorResult baseEvalAsDate(Date leftOperand, int leftdatatype, OperatorResult rightOperand, int operation) {

        switch (rightOperand.EvalResultType) {
            case 0:
                return OperatorResult.createAsOperationNotAllowed();
            case 1:
                return OperatorResult.createAsOperationNotAllowed();
            case 2:
                return OperatorResult.createAsOperationNotAllowed();

            case 3:
            case 4:
            case 5:
                return baseEvalAsDateAsDate(leftOperand, (Date) rightOperand.EvalResult, operation);

            case 6:
                return OperatorResult.createAsOperationNotAllowed();

            case 7: {
                // A relative specification turns the operation into date arithmetic. The period is
                // added to the left date and a date-time (type 5) is returned whatever the
                // operation code is, so no comparison happens in this branch.
                if (DateUtils.isRelativeSpec((String) rightOperand.EvalResult)) {
                    OperatorResult relativeDateResult = new OperatorResult();
                    relativeDateResult.EvalResultType = 5;
                    relativeDateResult.EvalResult = DateUtils.addPeriod(leftOperand, (String) rightOperand.EvalResult);
                    return relativeDateResult;
                }
                Date parsedDateResult = null;

                Date leftOperandDate = leftOperand;
                // Dates are compared at day granularity. Both sides are moved to the start of
                // their day, so a left value of 10:30 on a given day equals a string naming that
                // same day.
                if (leftdatatype == 3) { // date: compare start of day
                    parsedDateResult = DateUtils.parseLocaleDate((String) rightOperand.EvalResult);
                    if (parsedDateResult != null) {
                        parsedDateResult = DateUtils.startOfDay(parsedDateResult);
                    }
                    if (leftOperand != null) {
                        leftOperandDate = DateUtils.startOfDay(leftOperand);
                    }
                } else if (leftdatatype == 5) { // date and time
                    // Date-and-time values are parsed the same way but not truncated, so the time
                    // of day counts in the comparison.
                    parsedDateResult = DateUtils.parseLocaleDate((String) rightOperand.EvalResult);
                } else if (leftdatatype == 4) { // time
                    DateUtils.parseTime((String) rightOperand.EvalResult);
                    // For time values the string goes through parseTimeOfDay. A failed parse
                    // leaves null, which baseEvalAsDateAsDate reports as not allowed.
                    parsedDateResult = DateUtils.parseTimeOfDay((String) rightOperand.EvalResult, true);

                }
                return baseEvalAsDateAsDate(leftOperandDate, parsedDateResult, operation);
            }

            case 8:
                return OperatorResult.createAsOperationNotAllowed();

            default:
                return OperatorResult.createAsInvalidType();
        }
    }


    // SUB returns the gap as a duration in milliseconds (type 6). Comparisons use epoch
    // milliseconds. A missing date on either side makes any operation not allowed.
    private OperatorResult baseEvalAsDateAsDate(Date leftOperand, Date rightOperand, int operation) {
        // Only SUB produces a non-boolean result; ADD, MUL and DIV between two dates are not
        // allowed.
        OperatorResult result = new OperatorResult();
        boolean boolResult = false;

        // A null check on both sides makes any missing or unparsed date give not allowed rather
        // than false.
        if (leftOperand == null || rightOperand == null) {
            return OperatorResult.createAsOperationNotAllowed();
        }

        switch (operation) {
            case OP_SUB:
                result.EvalResultType = 6;  //duration is long (in ms)
                // The difference comes from DateUtils.dateDifference and is stored as type 6, so
                // it can feed baseEvalAsDuration in a larger expression.
                result.EvalResult = DateUtils.dateDifference(leftOperand, rightOperand);
                break;

            case OP_LESS:
                // getTime() compares epoch milliseconds, so two dates are equal only when they
                // match to the millisecond.
                boolResult = (leftOperand.getTime() < rightOperand.getTime());
                return OperatorResult.createAsBooleanResult(boolResult);

            case OP_LESS_OR_EQUAL:
                boolResult = (leftOperand.getTime() <= rightOperand.getTime());
                return OperatorResult.createAsBooleanResult(boolResult);

            case OP_GREATER:
                boolResult = (leftOperand.getTime() > rightOperand.getTime());
                return OperatorResult.createAsBooleanResult(boolResult);

            case OP_GREATER_OR_EQUAL:
                boolResult = (leftOperand.getTime() >= rightOperand.getTime());
                return OperatorResult.createAsBooleanResult(boolResult);

            case OP_EQUAL:
                boolResult = (leftOperand.getTime() == rightOperand.getTime());
                return OperatorResult.createAsBooleanResult(boolResult);

            case OP_DIFFERENT:
                boolResult = (leftOperand.getTime() != rightOperand.getTime());
                return OperatorResult.createAsBooleanResult(boolResult);

            default:
                return OperatorResult.createAsOperationNotAllowed();
        }

        return result;
    }

    // Brings every accepted right operand to a long before the duration math. Dates and date-times
    // use their epoch milliseconds. Integers and longs are taken as raw long values. Another
    // duration is used as is. Doubles, strings and booleans are not allowed, and time (4) falls to
    // invalid type.
    protected OperatorResult baseEvalAsDuration(Long leftOperand, OperatorResult rightOperand, int operation) {
        Long rightOperandLong;

        switch (rightOperand.EvalResultType) {
            case 3:
            case 5:
                rightOperandLong = ((Date) rightOperand.EvalResult).getTime();
                return baseEvalAsDurationAsDuration(leftOperand, rightOperandLong, operation);

            case 0:
                rightOperandLong = ((Integer) rightOperand.EvalResult).longValue();
                return baseEvalAsDurationAsDuration(leftOperand, rightOperandLong, operation);

            case 1:
                rightOperandLong = (Long) rightOperand.EvalResult;
                return baseEvalAsDurationAsDuration(leftOperand, rightOperandLong, operation);

            case 6: // TODO Compare with another duration .what to do? compare duration directly or constant duration value 1D
                rightOperandLong = (Long) rightOperand.EvalResult;
                return baseEvalAsDurationAsDuration(leftOperand, rightOperandLong, operation);

            case 2:
                return OperatorResult.createAsOperationNotAllowed();
            case 7:
                return OperatorResult.createAsOperationNotAllowed();
            case 8:
                return OperatorResult.createAsOperationNotAllowed();

            default:
                return OperatorResult.createAsInvalidType();
        }
    }

    // Only ADD and SUB produce a new duration (type 6). Example: 90000 ADD 30000 gives 120000.
    // There is no MUL or DIV for durations. Comparisons return booleans.
    private OperatorResult baseEvalAsDurationAsDuration(Long leftOperand, Long rightOperand, int operation) {
        OperatorResult result = new OperatorResult();

        switch (operation) {
            case OP_ADD:
                result.EvalResultType = 6;
                result.EvalResult = leftOperand + rightOperand;
                break;
            case OP_SUB:
                result.EvalResultType = 6;
                result.EvalResult = leftOperand - rightOperand;
                break;
            case OP_LESS:
                boolean boolResult = (leftOperand < rightOperand);
                return OperatorResult.createAsBooleanResult(boolResult);

            case OP_LESS_OR_EQUAL:
                boolResult = (leftOperand <= rightOperand);
                return OperatorResult.createAsBooleanResult(boolResult);

            case OP_GREATER:
                boolResult = (leftOperand > rightOperand);
                return OperatorResult.createAsBooleanResult(boolResult);

            case OP_GREATER_OR_EQUAL:
                boolResult = (leftOperand >= rightOperand);
                return OperatorResult.createAsBooleanResult(boolResult);

            case OP_EQUAL:
                // longValue() compares values; == on two Long objects would compare references.
                boolResult = (leftOperand.longValue() == rightOperand.longValue());
                return OperatorResult.createAsBooleanResult(boolResult);

            case OP_DIFFERENT:
                boolResult = (leftOperand.longValue() != rightOperand.longValue());
                return OperatorResult.createAsBooleanResult(boolResult);

            default:
                return OperatorResult.createAsOperationNotAllowed();
        }

        return result;
    }

    protected OperatorResult baseEvalUnary(OperatorResult leftOperand, int operation) {
        boolean unaryResultBool;
        switch (operation) {
            case OP_IS_EMPTY:
                unaryResultBool = leftOperand.isEmpty();
                break;
            case OP_IS_NOT_EMPTY:
                unaryResultBool = !leftOperand.isEmpty();
                break;
            case OP_IS_IN_MY_INFORMATIONS:
                if (leftOperand.EvalResultType == 7) {
                    String strValue = (String) leftOperand.EvalResult;
                    if (!TextUtils.isEmpty(strValue)) {
                        strValue = strValue.trim();
                        OperatorResult result = new OperatorResult();
                        result.EvalResultType = 8;
                        result.EvalResult = Boolean.FALSE;    // by default is false
                        // Without a ';' separator the whole trimmed string is compared as a single
                        // item.
                        if (strValue.contains(";"))             // manual entry split text by ;
                        {
                            // String.split drops trailing empty items but keeps empty ones between
                            // separators, which are then compared as empty strings.
                            String[] items = strValue.split(";");
                            for (String item : items) {
                                if (isInMyInformations(item.trim())) {
                                    result.EvalResult = Boolean.TRUE;
                                    break;
                                }
                            }
                        } else {
                            if (isInMyInformations(strValue)) {
                                result.EvalResult = Boolean.TRUE;
                            }
                        }

                        return result;

                    }

                }
                // Reached for any non-string operand and for a null or empty string, so such input
                // gives an evaluation exception rather than false.
                return OperatorResult.createAsEvalException();

            default:
                return OperatorResult.createAsOperationNotAllowed();
        }

        return OperatorResult.createAsBooleanResult(unaryResultBool);
    }


    // Abstract evaluation hook that every concrete subtype implements; the helpers above combine
    // the OperatorResults that such evaluation produces.
    public abstract OperatorResult eval(String[] resultsForReference, FormUnit Units);

    //TODO REplace by a method of Operator Tree
    public abstract Operator cloneOperator();

    // Deep-copies a list by calling cloneOperator on each element in order. A null list gives
    // null, not an empty list.
    public List<Operator> cloneListOperator(List<Operator> operands) {
        List<Operator> newListOperators = null;
        if (operands != null) {
            newListOperators = new ArrayList<Operator>();
            for (Operator operand : operands) {
                Operator newOperand = operand.cloneOperator();
                newListOperators.add(newOperand);
            }
        }
        return newListOperators;
    }


    // Jackson needs this no-argument constructor to instantiate subclasses before filling their
    // properties.
    public Operator() {
    }

    // Copies only the type field, so origin must not be null.
    public Operator(Operator origin) {
        this.type = origin.type;

    }

    // The base default returns a new empty list on every call, so callers can add to it without
    // affecting other calls. @JsonIgnore keeps this getter out of the serialized JSON.
    @JsonIgnore
    public List<Integer> getAllCellReferences() {

        return new ArrayList<Integer>();
    }

    // The base default returns a new empty list on each call. @JsonIgnore keeps it out of the
    // JSON.
    @JsonIgnore
    public List<String> getAllControlReferences() {
        return new ArrayList<String>();
    }


    // The base default does nothing.
    @JsonIgnore
    public void updateWithFullId(String oldIdPartial, String newIdPartial) {
    }


    // The match ignores case and returns on the first hit, either e-mail or UPN. Both values are
    // read from PreferenceStore on every call, so a ';' list with several items reads them once
    // per item until one matches.
    private boolean isInMyInformations(String itemToCompare) {
        //Compare with user e-mail, then with user UPN
        if (PreferenceStore.getUserEmail(BaseApplication.getInstance()).compareToIgnoreCase(itemToCompare) == 0)
            return true;

        return PreferenceStore.getUserUpn(BaseApplication.getInstance()).compareToIgnoreCase(itemToCompare) == 0;
    }

    // Compares the double form of the value with the int bounds. Both bounds are exactly
    // representable as doubles, so 2147483648 is caught as above Integer.MAX_VALUE and -2147483649
    // as below Integer.MIN_VALUE.
    private boolean isIntegerOverflow(BigInteger bigInt) {
        return (bigInt.doubleValue() > Integer.MAX_VALUE || bigInt.doubleValue() < Integer.MIN_VALUE);
    }
}
