/*
 * Turns an application user parameter, looked up by parameterId, into a typed result; the
 * evaluation context and block tags play no part. The parameter's type code chooses both the value
 * field read and the result code, and an unknown parameter yields a false boolean rather than an
 * error.
 */
package com.c2s.formlib.model.items.compute.transition;

import com.c2s.formlib.model.items.compute.ConditionalTypeOperator;
import com.c2s.formlib.model.items.ChoiceList;
import com.c2s.formlib.model.items.compute.Operator;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import app.preferences.UserParameter;

import java.util.ArrayList;
import java.util.List;

import app.core.BaseApplication;

import util.NumberConverter;

import app.form.field.FormUnit;

@JsonTypeName("43")
public class ParameterReferenceOperator extends ConditionalTypeOperator
{
	@JsonProperty("parameterId")
	public String parameterId;

    public ParameterReferenceOperator()
    {
    }

	public ParameterReferenceOperator(ParameterReferenceOperator srcOperator)
	{
		super(srcOperator);

		this.parameterId = srcOperator.parameterId;
	}

	@Override
	public Operator cloneOperator()
	{
		return new ParameterReferenceOperator(this);
	}

	@Override
	public OperatorResult eval(String[] thisBlockTags, FormUnit ctx)
	{
		OperatorResult result;

		UserParameter param = BaseApplication.getUserParam(parameterId);

		if (param != null)
		{
			result = new OperatorResult();

			// Codes 1 to 4 map to boolean, integer, decimal and choice list; any other code keeps
			// the raw text as a string.
			switch (param.type)
			{
			case 2: // integer
				result.EvalResult = param.valueInt;
				result.EvalResultType = OperatorResult.ERT_INT;
				break;
			case 3: // decimal
				// The decimal is converted through its text, and a missing decimal still gives
				// ERT_DOUBLE, with a null value.
				result.EvalResult = (param.valueDecimal != null ? NumberConverter.parseDouble(param.valueDecimal.toString()) : null);
				result.EvalResultType = OperatorResult.ERT_DOUBLE;
				break;
			case 1: // boolean
				// Any positive integer means true, so 0 gives false and 1 or 3 give true.
				result.EvalResult = param.valueInt > 0;
				result.EvalResultType = OperatorResult.ERT_BOOLEAN;
				break;
			case 4: // list
				result.EvalResult = ChoiceList.parse(param.value);
				result.EvalResultType = OperatorResult.ERT_LISTCHOICE;
				break;
			default:
				result.EvalResult = param.value;
				result.EvalResultType = OperatorResult.ERT_STRING;
				break;
			}
		}
		else
			result = OperatorResult.createAsBooleanResult(false);

		return result;
	}

	@Override
	public List<String> getAllControlReferences()
	{
		List<String> result = new ArrayList<>();

		result.add(parameterId);

		return result;
	}
}
