/*
 * Form lifecycle codes 205 to 209 continue the field event codes after 204. The load error, 505,
 * is its event code 205 plus 300.
 */
package com.c2s.formlib.model.services;

public interface IHostEventsFormManager 
{
	public static final int FORM_LOADED = 205 ;
	public static final int FORM_VALIDATING = 206 ;
	public static final int FORM_PAUSE = 207 ;
	public static final int FORM_ADD_RECORD = 208 ;
	public static final int FORM_DEL_RECORD = 209 ;
	public static final int ERROR_FORM_LOADED = 505 ;
	public void onFormFinishLoaded(FormManagerEventArgs args) ;
}
