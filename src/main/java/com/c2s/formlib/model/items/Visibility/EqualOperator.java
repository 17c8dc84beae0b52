/*
 * Evaluates equality between two operands, and Jackson deserializes it under the type name "10".
 * Two missing values are treated as equal, so the result is true. Exactly one missing value is
 * treated as unequal, so the result is false. When both values are present, the comparison is done
 * by the inherited baseEval with code 10.
 */
package com.c2s.formlib.model.items.Visibility;

import com.c2s.formlib.model.items.compute.BinaryOperator;
import com.c2s.formlib.model.items.compute.Operator;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.fasterxml.jackson.annotation.JsonTypeName;

import app.form.field.FormUnit;

@JsonTypeName("10")
public class EqualOperator extends BinaryOperator {
    public EqualOperator() {
    }

    public EqualOperator(EqualOperator other) {
        super(other);
    }

    /**
     * Returns a new EqualOperator made by the copy constructor.
     */
    @Override
    public Operator cloneOperator() {
        return new EqualOperator(this);
    }

    @Override
    public OperatorResult eval(String[] tabPaths, FormUnit formItem) {
        OperatorResult arg1Res = this.getArg1().eval(tabPaths, formItem);
        OperatorResult arg2Res = this.getArg2().eval(tabPaths, formItem);


        // This must precede the next check. Otherwise two missing values would fall into the
        // one-missing branch and return false instead of true.
        if ((arg2Res == null || arg2Res.EvalResult == null) && (arg1Res == null || arg1Res.EvalResult == null)) {
            return OperatorResult.createAsBooleanResult(true);
        }

        // Reached only when exactly one side is missing. For example, a present arg1 with a null
        // arg2 returns false here.
        if (arg1Res == null || arg1Res.EvalResult == null || arg2Res == null || arg2Res.EvalResult == null) {
            return OperatorResult.createAsBooleanResult(false);
        }


        return baseEval(arg1Res, arg2Res, 10);
    }
}
