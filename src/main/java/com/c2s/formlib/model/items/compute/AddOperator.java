/*
 * Adds the results of two operand expressions through baseEval with code 0, using BinaryOperator
 * for operand storage. Unlike MultiplyOperator and DivideOperator, an empty side is not an error:
 * the other side's result is passed through unchanged.
 */
package com.c2s.formlib.model.items.compute;

import app.form.field.FormUnit;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonTypeName("0")
public class AddOperator extends BinaryOperator {

    public AddOperator() {
    }

    public AddOperator(AddOperator other) {
        super(other);
    }

    @Override
    public Operator cloneOperator() {
        return new AddOperator(this);
    }

    @Override
    public OperatorResult eval(String[] names, FormUnit caller) {
        OperatorResult result = null;
        result = getArg1().eval(names, caller);
        OperatorResult second = getArg2().eval(names, caller);
        // Both operands are already evaluated here, so a type -1 on either side takes precedence
        // over every later case.
        if (second != null && second.EvalResultType == -1 || result != null
                && result.EvalResultType == -1) {
            return OperatorResult.createAsEvalException();
        }
        if ((second == null) || (second.EvalResult == null)) {
            return result;
        }
        if (result == null) {
            return second;
        }
        // A left result with a null value still reaches baseEval unless its type is 5, which is
        // refused outright.
        if (result.EvalResult == null) {
            if (result.EvalResultType == 5) {
            	return OperatorResult.createAsOperationNotAllowed();
            }
        }

        result = baseEval(result, second, 0);
        return result;
    }

    @Override
    public String toString() {
        String str = "Nb op : " + operands.size();
        if (operands.size() == 2) {
            str += "\t";
            str += getArg1();
            str += " + ";
            str += getArg2();
        }
        return str;
    }

}
