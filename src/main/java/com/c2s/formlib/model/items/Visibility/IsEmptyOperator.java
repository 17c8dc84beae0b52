/*
 * Unary test for an empty value, which Jackson deserializes under the type name "20". The single
 * sub-operator is evaluated against the tab paths and form item. A missing result already counts
 * as empty and returns true. A present value goes to the inherited baseEval with code 20 for the
 * actual emptiness check.
 */
package com.c2s.formlib.model.items.Visibility;

import com.c2s.formlib.model.items.compute.Operator;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.c2s.formlib.model.items.compute.UnaryOperator;
import com.fasterxml.jackson.annotation.JsonTypeName;

import app.form.field.FormUnit;

@JsonTypeName("20")
public class IsEmptyOperator extends UnaryOperator {
    public IsEmptyOperator() {
    }


    public IsEmptyOperator(IsEmptyOperator other) {
        super(other);
    }

    /**
     * Returns a new IsEmptyOperator created by the copy constructor.
     */
    @Override
    public Operator cloneOperator() {
        return new IsEmptyOperator(this);
    }

    @Override
    public OperatorResult eval(String[] tabPaths, FormUnit formItem) {
        OperatorResult arg1Res = this.getArg1().eval(tabPaths, formItem);
        // A null result or null EvalResult returns true immediately, without calling baseEval.
        if (arg1Res == null || arg1Res.EvalResult == null) {
            return OperatorResult.createAsBooleanResult(true);
        }

        // The second argument is null because this operator has only one operand.
        return baseEval(arg1Res, null, 20);
    }
}
