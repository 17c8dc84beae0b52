/*
 * Compares whether the first operand is greater than or equal to the second, and Jackson
 * deserializes it under the type name "14". Both sub-operators are always evaluated first. If
 * either value is missing, the result is false, even when both are missing. Only when both values
 * exist does the pair go to the inherited baseEval with code 14.
 */
package com.c2s.formlib.model.items.Visibility;

import com.c2s.formlib.model.items.compute.BinaryOperator;
import com.c2s.formlib.model.items.compute.Operator;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.fasterxml.jackson.annotation.JsonTypeName;

import app.form.field.FormUnit;

@JsonTypeName("14")
public class GreaterOrEqualOperator extends BinaryOperator {
    public GreaterOrEqualOperator() {
    }


    public GreaterOrEqualOperator(GreaterOrEqualOperator other) {
        super(other);
    }

    /**
     * Makes a new GreaterOrEqualOperator through the copy constructor, which passes this instance
     * to the superclass copy.
     */
    @Override
    public Operator cloneOperator() {
        return new GreaterOrEqualOperator(this);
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

        // One missing side also gives false, so baseEval is reached only with two non-null values.
        if (arg1Res == null || arg1Res.EvalResult == null || arg2Res == null || arg2Res.EvalResult == null) {
            return OperatorResult.createAsBooleanResult(false);
        }

        return baseEval(arg1Res, arg2Res, 14);
    }
}
