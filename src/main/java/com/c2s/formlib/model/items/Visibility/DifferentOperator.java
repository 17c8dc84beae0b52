/*
 * Evaluates an inequality test between two operands, and Jackson deserializes it under the type
 * name "15". Missing values are handled before comparison. Two missing values count as not
 * different, so the result is false. Exactly one missing value counts as different, so the result
 * is true. Two present values go to the inherited baseEval with code 15.
 */
package com.c2s.formlib.model.items.Visibility;

import com.c2s.formlib.model.items.compute.BinaryOperator;
import com.c2s.formlib.model.items.compute.Operator;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.fasterxml.jackson.annotation.JsonTypeName;

import app.form.field.FormUnit;

@JsonTypeName("15")
public class DifferentOperator extends BinaryOperator {
    public DifferentOperator() {

    }


    public DifferentOperator(DifferentOperator other) {
        super(other);
    }

    /**
     * Returns a new DifferentOperator built by the copy constructor.
     */
    @Override
    public Operator cloneOperator() {
        return new DifferentOperator(this);
    }

    @Override
    public OperatorResult eval(String[] tabPaths, FormUnit formItem) {
        OperatorResult arg1Res = this.getArg1().eval(tabPaths, formItem);
        OperatorResult arg2Res = this.getArg2().eval(tabPaths, formItem);
        // This check must run before the next one, because the next condition also matches when
        // both sides are missing and would wrongly return true.
        if ((arg2Res == null || arg2Res.EvalResult == null) && (arg1Res == null || arg1Res.EvalResult == null)) {
            return OperatorResult.createAsBooleanResult(false);
        }

        // Reached only when exactly one side is missing. For example, a null arg1 with a present
        // arg2 returns true here.
        if (arg1Res == null || arg1Res.EvalResult == null || arg2Res == null || arg2Res.EvalResult == null) {
            return OperatorResult.createAsBooleanResult(true);
        }

        return baseEval(arg1Res, arg2Res, 15);
    }
}
