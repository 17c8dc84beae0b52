/*
 * Unary operator that Jackson deserializes under the type name "endsWith", while the code passed
 * to the inherited baseEval is 22. The single sub-operator is evaluated against the tab paths and
 * form item. A missing value returns false. A present value is handed to baseEval with no second
 * operand.
 */
package com.c2s.formlib.model.items.Visibility;

import com.c2s.formlib.model.items.compute.Operator;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.c2s.formlib.model.items.compute.UnaryOperator;
import com.fasterxml.jackson.annotation.JsonTypeName;

import app.form.field.FormUnit;

@JsonTypeName("endsWith")
public class IsInMyInformationsOperator extends UnaryOperator {
    public IsInMyInformationsOperator() {
    }


    public IsInMyInformationsOperator(IsInMyInformationsOperator other) {
        super(other);
    }

    /**
     * Produces a separate IsInMyInformationsOperator through the copy constructor.
     */
    @Override
    public Operator cloneOperator() {
        return new IsInMyInformationsOperator(this);
    }

    @Override
    public OperatorResult eval(String[] tabPaths, FormUnit formItem) {
        OperatorResult arg1Res = this.getArg1().eval(tabPaths, formItem);
        // A null result or null EvalResult gives false, so baseEval only sees a present value.
        if (arg1Res == null || arg1Res.EvalResult == null) {
            return OperatorResult.createAsBooleanResult(false);
        }

        // The second operand is passed as null because the operator takes a single argument.
        return baseEval(arg1Res, null, 22);
    }
}
