/*
 * Callback pair for an option id being set on or removed from a value.
 */
package com.c2s.formlib.core.view;

public interface ValueListener2
{
	void onValueSet(String optionId);
	void onValueRemoved(String optionId);
}
