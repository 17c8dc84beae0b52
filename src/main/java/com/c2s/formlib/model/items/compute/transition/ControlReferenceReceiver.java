/*
 * Reads the current result of another control named by controlId. The lookup goes through the
 * parent field's form context when the evaluating field has a parent, and through the form manager
 * otherwise. Each failed step returns the same prepared evaluation error.
 */
package com.c2s.formlib.model.items.compute.transition;

import android.text.TextUtils;

import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.model.items.compute.Operator;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import app.crashlog.LoggerRegistry;

import app.form.field.BaseField;
import app.form.field.FormUnit;

@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonTypeName("ctrlrefreceiver")
public class ControlReferenceReceiver extends Operator
{
	@JsonProperty("controlId")
    public String controlId;

    public ControlReferenceReceiver()
    {
    }

	public ControlReferenceReceiver(ControlReferenceReceiver srcOperator)
	{
		super(srcOperator);

		controlId = srcOperator.controlId;
	}

	@Override
	public Operator cloneOperator()
	{
		return new ControlReferenceReceiver(this);
	}

	@Override
	public OperatorResult eval(String[] thisBlockTags, FormUnit ctx)
	{
		// Prepared up front as the answer for an empty id, a context that is not a BaseField, a
		// missing form manager or a control that cannot be found.
		OperatorResult evalResult = OperatorResult.createAsEvalException();

		if (TextUtils.isEmpty(controlId))
			return evalResult;

		if (ctx instanceof BaseField)
		{
			BaseField bf = (BaseField)ctx;
			BaseField ownerField = bf.getParent();

			BaseField field = null;

			if (ownerField != null)
			{
				field = ownerField.getFormContext().scope.getBaseField(controlId);

				if (field == null)
					return evalResult;
			}
			else
			{
				FormManager formManager = ctx.getFormManager();

				if (formManager == null)
					return evalResult;

				field = formManager.getManager(controlId);

				if (field == null)
				{
					// Only this lookup path logs the miss; a control absent from the parent's
					// scope returns without a log entry.
					LoggerRegistry.getLogger().error("ControlReferenceReceiver", "Control not found " + controlId);
					return evalResult;
				}
			}

			evalResult = field.getOperatorResult2();
		}

		return evalResult;
	}

}
