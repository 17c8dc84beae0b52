/*
 * Unary test for a non-empty value, which Jackson deserializes under the type name "21". The
 * single sub-operator is evaluated first. A missing result counts as empty, so the answer is
 * false. A present value goes to the inherited baseEval with code 21 to decide whether it is
 * non-empty.
 */
package com.c2s.formlib.model.items.Visibility;

import com.c2s.formlib.model.items.compute.Operator;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.c2s.formlib.model.items.compute.UnaryOperator;
import com.fasterxml.jackson.annotation.JsonTypeName;

import app.form.field.FormUnit;

@JsonTypeName("21")
public class IsNotEmptyOperator extends UnaryOperator {
    public IsNotEmptyOperator() {
    }


    public IsNotEmptyOperator(IsNotEmptyOperator other) {
        super(other);
    }

    /**
     * Returns a new IsNotEmptyOperator made by the copy constructor.
     */
    @Override
    public Operator cloneOperator() {
        return new IsNotEmptyOperator(this);
    }

    @Override
    public OperatorResult eval(String[] tabPaths, FormUnit formItem) {
        OperatorResult arg1Res = this.getArg1().eval(tabPaths, formItem);
        // A null result or null EvalResult returns false without calling baseEval.
        if (arg1Res == null || arg1Res.EvalResult == null) {
            return OperatorResult.createAsBooleanResult(false);
        }

        // The second operand is null since this operator has only one argument.
        return baseEval(arg1Res, null, 21);
    }
}
