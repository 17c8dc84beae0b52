/*
 * Subtracts the second operand from the first, evaluating both sub-expressions up front and
 * turning an error in either into a fresh evaluation error. With both values present the inherited
 * baseEval does the work with operation code 1; with only the second present, Integer and Double
 * values are negated, and with only the first, that result is passed through. Date and time
 * operands without a partner give null.
 */
package com.c2s.formlib.model.items.compute;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.Date;

import app.form.field.FormUnit;

@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonTypeName("1")
public class SubOperator extends BinaryOperator
{
    public SubOperator()
    {
    }

    public SubOperator(SubOperator srcOperator)
	{
		super(srcOperator);
	}

    /**
     * Difference in milliseconds between the two Dates' getTime values; null when the second
     * argument is not a Date.
     */
    private Object subAsDate(Date op1, Object arg2)
	{
    	if (arg2 instanceof Date)
			return op1.getTime() - ((Date)arg2).getTime();

		return null;
	}

	/**
	 * A non-Integer operand is parsed from its text, so 10 minus "3" gives 7, while 10 minus 2.5
	 * fails on "2.5" and gives null; a null operand also lands in the catch and gives null.
	 */
	private Object subAsInt(Integer op1, Object op2)
	{
    	if (op2 instanceof Integer)
			return op1 - (Integer)op2;

		try
		{
			Integer val = Integer.valueOf(op2.toString());
			return op1 - val;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private Object subAsLong(Long op1, Object op2)
	{
    	if (op2 instanceof Long)
			return op1 - (Long)op2;

		try
		{
			Long val = Long.valueOf(op2.toString());
			return op1 - val;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private Object subAsDouble(Double op1, Object op2)
	{
    	if (op2 instanceof Double)
			return op1 - (Double)op2;

		try
		{
			Double val = Double.valueOf(op2.toString());
			return op1 - val;
		}
		catch (Exception e)
		{
			return null;
		}
	}


	@Override
	public Operator cloneOperator()
	{
		return new SubOperator(this);
	}

	@Override
	public OperatorResult eval(String[] thisBlockTags, FormUnit ctx)
	{
		OperatorResult op1 = getArg1().eval(thisBlockTags, ctx);
		OperatorResult op2 = getArg2().eval(thisBlockTags, ctx);

		if ( (op2 != null && op2.EvalResultType == OperatorResult.ERT_ERROR) ||
			 (op1 != null && op1.EvalResultType == OperatorResult.ERT_ERROR) )
			return OperatorResult.createAsEvalException();

		if (op2 != null && op2.EvalResult != null)
		{
			if (op1 != null && op1.EvalResult != null)
				return baseEval(op1, op2, 1); // minus

			// No first operand: negate the second one, dates and times excepted
			if (op2.EvalResultType == OperatorResult.ERT_DATE || op2.EvalResultType == OperatorResult.ERT_TIME || op2.EvalResultType == OperatorResult.ERT_DATETIME)
				return null;

			// Negation is computed as zero minus the operand, so 5 gives -5; a Long, a string or
			// any other value type falls through to an error.
			if (op2.EvalResult instanceof Integer)
				return baseEvalAsInteger(0, op2, 1);
			else if (op2.EvalResult instanceof Double)
				return baseEvalAsDouble(0d, op2, 1);

			return OperatorResult.createAsEvalException();
		}

		if (op1 != null && (op1.EvalResultType == OperatorResult.ERT_DATE || op1.EvalResultType == OperatorResult.ERT_TIME || op1.EvalResultType == OperatorResult.ERT_DATETIME))
			return null;

		return op1;
	}


}
