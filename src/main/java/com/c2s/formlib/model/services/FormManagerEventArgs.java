/*
 * Event arguments that add a FormManager reference and a first-time flag, false by default.
 */
package com.c2s.formlib.model.services;

import com.c2s.formlib.core.FormManager;

public class FormManagerEventArgs extends EventArgs
{
	public FormManager mFormManager ;
	public boolean mFirstTime = false ;
}
