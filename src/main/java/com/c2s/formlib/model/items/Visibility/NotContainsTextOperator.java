/*
 * Tests that the first operand's text does not contain the second's, and Jackson deserializes it
 * under the type name "25". Missing values are resolved before any text comparison. Both missing
 * gives false. Exactly one missing gives true, whichever side it is. When both are present, the
 * inherited baseEval decides with code 25.
 */
package com.c2s.formlib.model.items.Visibility;

import com.c2s.formlib.model.items.compute.BinaryOperator;
import com.c2s.formlib.model.items.compute.Operator;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.fasterxml.jackson.annotation.JsonTypeName;

import app.form.field.FormUnit;

@JsonTypeName("25")
public class NotContainsTextOperator extends BinaryOperator {
    public NotContainsTextOperator() {

    }

    public NotContainsTextOperator(NotContainsTextOperator other) {
        super(other);
    }

    /**
     * Returns a fresh NotContainsTextOperator made by the copy constructor.
     */
    @Override
    public Operator cloneOperator() {
        return new NotContainsTextOperator(this);
    }

    @Override
    public OperatorResult eval(String[] tabPaths, FormUnit formItem) {
        OperatorResult arg1Res = this.getArg1().eval(tabPaths, formItem);
        OperatorResult arg2Res = this.getArg2().eval(tabPaths, formItem);
        // A side is missing if its result or its EvalResult is null. Both missing gives false.
        if ((arg1Res == null || arg1Res.EvalResult == null) && (arg2Res == null || arg2Res.EvalResult == null)) {
            return OperatorResult.createAsBooleanResult(false);
        }
        // Handles a missing arg1 with a present arg2. For example, a null arg1 and a text arg2
        // return true below.
        if (arg1Res == null || arg1Res.EvalResult == null) {
            if (arg2Res == null || arg2Res.EvalResult == null) {
                return OperatorResult.createAsBooleanResult(false);
            }
            return OperatorResult.createAsBooleanResult(true);
        }
        // When arg1 is present but arg2 is missing, arg1 cannot contain it, so the result is true.
        if (arg2Res == null || arg2Res.EvalResult == null) {
            return OperatorResult.createAsBooleanResult(true);
        }
        // Reached only when both values are present, and the text check is delegated with code 25.
        return baseEval(arg1Res, arg2Res, 25);
    }
}
