/*
 * Tests whether the first operand contains the second, and Jackson deserializes it under the type
 * name "16". Both sub-operators are evaluated against the same tab paths and form item. If either
 * result is missing, the answer is false. Only when both values are present does the pair reach
 * the inherited baseEval with code 16.
 */
package com.c2s.formlib.model.items.Visibility;

import com.c2s.formlib.model.items.compute.BinaryOperator;
import com.c2s.formlib.model.items.compute.Operator;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.fasterxml.jackson.annotation.JsonTypeName;

import app.form.field.FormUnit;

@JsonTypeName("16")
public class ContainsOperator extends BinaryOperator {
    public ContainsOperator() {
    }

    public ContainsOperator(ContainsOperator operator) {
        super(operator);
    }

    /**
     * Returns a fresh instance made by the copy constructor, which passes this operator to the
     * superclass copy logic.
     */
    @Override
    public Operator cloneOperator() {
        return new ContainsOperator(this);
    }

    @Override
    public OperatorResult eval(String[] tabPaths, FormUnit formItem) {
        OperatorResult arg1Res = this.getArg1().eval(tabPaths, formItem);
        OperatorResult arg2Res = this.getArg2().eval(tabPaths, formItem);
        // A side is missing when its result or that result's EvalResult is null. Both missing
        // gives false.
        if ((arg2Res == null || arg2Res.EvalResult == null) && (arg1Res == null || arg1Res.EvalResult == null)) {
            return OperatorResult.createAsBooleanResult(false);
        }
        // One missing side also yields false, so baseEval never sees a null EvalResult from this
        // method.
        if (arg1Res == null || arg1Res.EvalResult == null || arg2Res == null || arg2Res.EvalResult == null) {
            return OperatorResult.createAsBooleanResult(false);
        }
        return baseEval(arg1Res, arg2Res, 16);
    }
}
