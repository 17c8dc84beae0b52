/*
 * Evaluates a logical OR of two sub-operators, and Jackson deserializes it under the type name
 * "42". Both operands are always evaluated. Unlike the AND operator, one missing side does not end
 * evaluation. It is replaced by a boolean false result, so the other side can still decide. The
 * pair then goes to the inherited baseEval with code 42.
 */
package com.c2s.formlib.model.items.Visibility;

import com.c2s.formlib.model.items.compute.BinaryOperator;
import com.c2s.formlib.model.items.compute.Operator;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.fasterxml.jackson.annotation.JsonTypeName;

import app.form.field.FormUnit;

@JsonTypeName("42")
public class OrOperator extends BinaryOperator {

    public OrOperator() {
    }

    public OrOperator(OrOperator operator) {
        super(operator);
    }

    /**
     * Returns a new OrOperator made by the copy constructor.
     */
    @Override
    public Operator cloneOperator() {
        return new OrOperator(this);
    }

    @Override
    public OperatorResult eval(String[] tabPaths, FormUnit formItem) {
        OperatorResult arg1Res = this.getArg1().eval(tabPaths, formItem);
        OperatorResult arg2Res = this.getArg2().eval(tabPaths, formItem);
        // Only the case where both sides are missing returns early. A missing side counts as false.
        if ((arg2Res == null || arg2Res.EvalResult == null) && (arg1Res == null || arg1Res.EvalResult == null)) {
            return OperatorResult.createAsBooleanResult(false);
        }
        // For example, a missing arg1 with a true arg2 reaches baseEval as false and true, rather
        // than returning early.
        if (arg1Res == null || arg1Res.EvalResult == null) arg1Res = OperatorResult.createAsBooleanResult(false);
        if (arg2Res == null || arg2Res.EvalResult == null) arg2Res = OperatorResult.createAsBooleanResult(false);
        // Both results are non-missing here, because the two lines above fill in any missing side.
        return baseEval(arg1Res, arg2Res, 42);
    }
}
