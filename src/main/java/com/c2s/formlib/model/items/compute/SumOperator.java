/*
 * Adds up the results of every control matching controlId, folding them pairwise through the
 * inherited baseEval with operation code 0. Relative ids are looked up in the parent field's form
 * context; ids starting with "/", or any id when there is no parent, go through the form manager's
 * context.
 */
package com.c2s.formlib.model.items.compute;

import com.c2s.formlib.core.FormManager;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.ArrayList;
import java.util.List;

import app.form.field.BaseField;
import app.form.field.FormUnit;

@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonTypeName("7")
public class SumOperator extends Operator
{
	/**
	 * Id of the summed controls, absolute when it starts with "/". It is the only reference
	 * reported, and updateWithFullId replaces it on a case-insensitive match.
	 */
	@JsonProperty("controlId")
	public String controlId;

    public SumOperator()
    {
    }

	public SumOperator(SumOperator srcOperator)
	{
		super(srcOperator);

		this.controlId = srcOperator.controlId;
	}

	@Override
	public Operator cloneOperator()
	{
		return new SumOperator(this);
	}

	@Override
	public OperatorResult eval(String[] thisBlockTags, FormUnit ctx)
	{
		OperatorResult result = null;

		if (!(ctx instanceof BaseField))
			return result;

		BaseField onlyField = (BaseField)ctx;

		BaseField fatherControl = null;
		if(!this.controlId.startsWith("/")) // ids starting with "/" are absolute
			fatherControl = onlyField.getParent();

		List<BaseField> controls = null;
		if (fatherControl != null)
			controls = fatherControl.getFormContext().scope.getBaseFieldsFromId(this.controlId);
		else
		{
			FormManager fm = ctx.getFormManager();
			if (fm != null)
				controls = fm.getFormContext().scope.getBaseFieldsFromId(this.controlId);
			else
				controls = null;
		}


		if (controls != null)
		{
			for(BaseField ctrl : controls)
			{
				OperatorResult currentResult = ctrl.getOperatorResult2();

				// Null and error results are skipped rather than spoiling the total; the first
				// valid result is kept as is and later ones are added to it, so controls holding
				// 2, nothing and 5 give 2 plus 5. With no valid result the sum is null.
				if (currentResult != null && currentResult.EvalResultType != OperatorResult.ERT_ERROR)
				{
					if (result != null)
		        		result = baseEval(result, currentResult, 0); // plus
		        	else
		        		result = currentResult;
				}
			}
		}

		return result;
	}

	@Override
	public List<String> getAllControlReferences()
	{
		List<String> result = new ArrayList<>();

		result.add(controlId);

		return result;
	}

	@Override
	public void updateWithFullId(String oldFullItemId, String newFullItemId)
	{
		if(controlId != null && controlId.equalsIgnoreCase(oldFullItemId))
		{
			controlId = newFullItemId;
		}
	}




}
