/*
 * Base for operators with a single operand held in arg1; reference listing and id renaming are
 * passed on to that operand, giving an empty list or doing nothing when it is absent.
 */
package com.c2s.formlib.model.items.compute;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public abstract class UnaryOperator extends Operator
{
	@JsonProperty("arg1")
	public Operator arg1;

    public UnaryOperator()
    {
    }

	public UnaryOperator(UnaryOperator srcOperator)
	{
		super(srcOperator);

		// A clone of the operand is stored rather than the source's own instance, so copy and
		// source do not share that node.
		this.arg1 = srcOperator.arg1 != null ? srcOperator.arg1.cloneOperator() : null;
	}

	@Override
	public List<String> getAllControlReferences()
	{
		if(getArg1() == null)
		{
			return new ArrayList<>();
		}
		return getArg1().getAllControlReferences();
	}

	public Operator getArg1()
	{
		return arg1;
	}

	@Override
	public void updateWithFullId(String oldFullItemId, String newFullItemId)
	{
		if(arg1 != null)
		{
			arg1.updateWithFullId(oldFullItemId, newFullItemId);
		}
	}




}
