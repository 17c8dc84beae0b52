/*
 * Binary operator carrying a conditionalOpeType code for subclasses to use; its own eval yields
 * null, so values come only from subclasses such as ParenthesisOperator.
 */
package com.c2s.formlib.model.items.compute.transition;

import com.c2s.formlib.model.items.compute.BinaryOperator;
import com.c2s.formlib.model.items.compute.Operator;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.form.field.FormUnit;

public class BinaryTransitionOperator extends BinaryOperator
{
	/**
	 * Operation code that ParenthesisOperator hands to baseEval, where -1 means no operation; kept
	 * by the copy constructor.
	 */
	@JsonProperty("conditionalOpeType")
	public int conditionalOpeType;

    public BinaryTransitionOperator()
    {
    }

	public BinaryTransitionOperator(BinaryTransitionOperator srcOperator)
	{
		super(srcOperator);

		this.conditionalOpeType = srcOperator.conditionalOpeType;
	}

	@Override
	public Operator cloneOperator()
	{
		return new BinaryTransitionOperator(this);
	}

	@Override
	public OperatorResult eval(String[] thisBlockTags, FormUnit ctx)
	{
		return null;
	}


}
