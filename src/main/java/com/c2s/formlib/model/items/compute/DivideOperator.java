/*
 * Divides the left operand's result by the right's, passing both to baseEval with code 3. Any
 * missing side yields an eval exception rather than a pass-through.
 */
package com.c2s.formlib.model.items.compute;

import app.form.field.FormUnit;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonTypeName("3")
public class DivideOperator extends BinaryOperator {

    public DivideOperator() {
    }

    public DivideOperator(DivideOperator other) {
        super(other);
    }

    @Override
    public Operator cloneOperator() {
        return new DivideOperator(this);
    }

	@Override
	public OperatorResult eval(String[] names, FormUnit caller) {
        OperatorResult result = null;
        result = getArg1().eval(names, caller);

        OperatorResult second = getArg2().eval(names, caller);
        
        // Both sides are evaluated before this check, so a type -1 from either one wins.
        if (second != null && second.EvalResultType == -1 ||
        		result != null && result.EvalResultType == -1
        		) {
        	return OperatorResult.createAsEvalException();
        }
        
        // A null result or a null value on either side is an error here, unlike AddOperator, which
        // passes the other side through.
        if ((result == null)|| (result.EvalResult==null))
        {
        	return OperatorResult.createAsEvalException();
        }
        
    	if ((second == null)|| (second.EvalResult==null))
        {
            return OperatorResult.createAsEvalException();
        }
        
        result = baseEval (result, second, 3 );

        return result;
    }

}
