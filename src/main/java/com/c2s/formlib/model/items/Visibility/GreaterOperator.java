/*
 * Compares whether the first operand is greater than the second, and Jackson deserializes it under
 * the type name "12". Both sub-operators are evaluated against the same tab paths and form item. A
 * missing value on either side makes the result false. Two present values are passed with code 12
 * to the inherited baseEval.
 */
package com.c2s.formlib.model.items.Visibility;

import com.c2s.formlib.model.items.compute.BinaryOperator;
import com.c2s.formlib.model.items.compute.Operator;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.fasterxml.jackson.annotation.JsonTypeName;

import app.form.field.FormUnit;

@JsonTypeName("12")
public class GreaterOperator extends BinaryOperator {
    public GreaterOperator() {
    }


    public GreaterOperator(GreaterOperator other) {
        super(other);
    }

    /**
     * Returns a fresh GreaterOperator built by the copy constructor.
     */
    @Override
    public Operator cloneOperator() {
        return new GreaterOperator(this);
    }

    @Override
    public OperatorResult eval(String[] tabPaths, FormUnit formItem) {
        OperatorResult arg1Res = this.getArg1().eval(tabPaths, formItem);
        OperatorResult arg2Res = this.getArg2().eval(tabPaths, formItem);

        // Missing means a null result or a null EvalResult. Two missing sides give false.
        if ((arg2Res == null || arg2Res.EvalResult == null) && (arg1Res == null || arg1Res.EvalResult == null)) {
            return OperatorResult.createAsBooleanResult(false);
        }

        // A single missing side also gives false, so nothing missing is ever compared with
        // baseEval.
        if (arg1Res == null || arg1Res.EvalResult == null || arg2Res == null || arg2Res.EvalResult == null) {
            return OperatorResult.createAsBooleanResult(false);
        }

        return baseEval(arg1Res, arg2Res, 12);

    }
}
