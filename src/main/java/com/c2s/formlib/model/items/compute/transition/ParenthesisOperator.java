/*
 * Evaluates a grouped expression: arg1 alone passes through unchanged when conditionalOpeType is
 * -1, or goes through baseEval as a unary operation, while arg1 with arg2 goes through baseEval
 * with conditionalOpeType as the operation code. An error or a missing value on either side
 * becomes an evaluation error.
 */
package com.c2s.formlib.model.items.compute.transition;

import com.c2s.formlib.model.items.compute.Operator;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.fasterxml.jackson.annotation.JsonTypeName;

import app.form.field.FormUnit;

@JsonTypeName("40")
public class ParenthesisOperator extends BinaryTransitionOperator
{
    public ParenthesisOperator()
    {
    }

	public ParenthesisOperator(ParenthesisOperator srcOperator)
	{
		super(srcOperator);
	}

	@Override
	public Operator cloneOperator()
	{
		return new ParenthesisOperator(this);
	}

	@Override
	public OperatorResult eval(String[] thisBlockTags, FormUnit ctx)
	{
		Operator leftOperand = getArg1();
		OperatorResult op1 = (leftOperand == null ? null : leftOperand.eval(thisBlockTags, ctx));
		Operator rightOperand = getArg2();

		OperatorResult op2 = null;

		// Taken only when there is no right operand and the code is unary or -1; a binary code
		// without a right operand leaves op2 null and ends in an error below.
		if(rightOperand == null && (isUnaryOperator(conditionalOpeType) || conditionalOpeType == -1) )
		{
			if(op1 != null && op1.EvalResult != null)
			{
				if(conditionalOpeType == -1) // no operator: pass the operand through
				{
					return op1;
				}
				else
				{
					return baseEval(op1, null, conditionalOpeType);
				}
			}
			else
			{
				return OperatorResult.createAsEvalException();
			}
		}
		else if(rightOperand != null)
			op2 = rightOperand.eval(thisBlockTags, ctx);

		if(   (op2 != null && op2.EvalResultType == OperatorResult.ERT_ERROR)
		   || (op1 != null && op1.EvalResultType == OperatorResult.ERT_ERROR) )
		{
			return OperatorResult.createAsEvalException();
		}

		if(op1 == null || op1.EvalResult == null || op2 == null || op2.EvalResult == null)
			return OperatorResult.createAsEvalException();

		return baseEval(op1, op2, conditionalOpeType);
	}


}
