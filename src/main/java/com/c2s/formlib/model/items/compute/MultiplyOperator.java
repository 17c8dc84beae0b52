/*
 * Multiplies the results of two operands through baseEval with code 2, with BinaryOperator
 * supplying the operands. It applies the same checks as DivideOperator: a type -1 on either side,
 * or a null result or value on either side, gives an eval exception instead of a product.
 */
package com.c2s.formlib.model.items.compute;

import app.form.field.FormUnit;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.Date;

@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonTypeName("2")
public class MultiplyOperator extends BinaryOperator {

    public MultiplyOperator() {
    }

    public MultiplyOperator(MultiplyOperator other) {
        super(other);
    }

    @Override
    public Operator cloneOperator() {
        return new MultiplyOperator(this);
    }

    @Override
    public OperatorResult eval(String[] names, FormUnit caller) {

        OperatorResult result = null;
        result = getArg1().eval(names, caller);
        OperatorResult second = getArg2().eval(names, caller);

        // Both sides are evaluated first, so a type -1 from the right one is caught even when the
        // left would also fail.
        if (second != null && second.EvalResultType == -1
                || result != null && result.EvalResultType == -1) {
            return OperatorResult.createAsEvalException();
        }

        // Unlike AddOperator, an empty operand is never passed through; the product needs both
        // values.
        if ((result == null) || (result.EvalResult == null)) {
            return OperatorResult.createAsEvalException();
        }

        if ((second == null) || (second.EvalResult == null)) {
            return OperatorResult.createAsEvalException();
        }

        result = baseEval(result, second, 2);
        return result;
    }

    private Object multiplyAsDate(Date firstDate, Object second) {
        return null;
    }

    private Object multiplyAsDouble(Double firstDouble, Object second) {
        if (second instanceof Double) {
            return firstDouble * (Double) second;
        }
        try {
            Double secondDouble = Double.valueOf(second.toString());
            return firstDouble * secondDouble;
        } catch (Exception e) {
        }
        return null;
    }

    private Object multiplyAsInt(Integer firstInt, Object second) {
        if (second instanceof Integer) {
            return firstInt * (Integer) second;
        }
        try {
            Integer secondInt = Integer.valueOf(second.toString());
            return firstInt * secondInt;
        } catch (Exception e) {
        }
        return null;
    }

    private Object multiplyAsLong(Long firstLong, Object second) {
        if (second instanceof Long) {
            return firstLong * (Long) second;
        }
        try {
            Long secondLong = Long.valueOf(second.toString());
            return firstLong * secondLong;
        } catch (Exception e) {
        }
        return null;
    }

}
