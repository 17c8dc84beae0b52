/*
 * Host hooks for the form's OK, silent OK and draft actions; only clickOk reports a boolean.
 */
package com.c2s.formlib.model.services;

public interface IHostValidFormManager 
{
	public boolean clickOk() ;
	public void clickSilentOk() ;
	public void clickDraft() ;
}
