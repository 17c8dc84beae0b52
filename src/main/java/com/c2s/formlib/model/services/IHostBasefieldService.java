/*
 * Completion callback for asynchronous host services: one method for success, one for failure.
 */
package com.c2s.formlib.model.services;

public interface IHostBasefieldService 
{
	public void onServiceOK(Object result) ;
	public void onServiceKO(Object result) ;
}
