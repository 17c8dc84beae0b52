/*
 * Host callback told of a value change, with the changed field in the args.
 */
package com.c2s.formlib.model.services;

public interface IHostBaseManager  
{
	public void onValueChanged(ValueChangedEventArgs args);
}
