/*
 * Event arguments naming the BaseField whose value changed; the field is not written when the args
 * are parcelled.
 */
package com.c2s.formlib.model.services;

import app.form.field.BaseField;

public class ValueChangedEventArgs extends EventArgs 
{
	private BaseField mBaseField ;

	public ValueChangedEventArgs() 
	{
		super();
	}

	public BaseField getBaseField() {
		return mBaseField;
	}

	public void setBaseField(BaseField baseField) {
		this.mBaseField = baseField;
	}


}
