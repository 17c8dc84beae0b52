/*
 * Holds one call to the host's form service: a service code and parameter fixed at construction,
 * plus result, canceled and handled slots that the handler fills in. Both flags start false, so an
 * untouched request can be told from a handled one.
 */
package com.c2s.formlib.model.services;

public class HostFormServiceRequest {

	private int mCodeService ;
	private Object mParam ;
	private Object mResult ;
	private boolean mCanceled ;
	private boolean mHandled ;
	
	public HostFormServiceRequest(int codeService, Object param) 
	{
		super();
		mCodeService = codeService;
		mParam = param;
	}
	public int getCodeService() {
		return mCodeService;
	}
	public Object getParam() {
		return mParam;
	}
	public Object getResult() {
		return mResult;
	}
	public boolean isCanceled() {
		return mCanceled;
	}
	public boolean isHandled() {
		return mHandled;
	}
	public void setCanceled(boolean canceled) {
		this.mCanceled = canceled;
	}
	public void setHandled(boolean handled) {
		this.mHandled = handled;
	}
	public void setResult(Object result) {
		this.mResult = result;
	}
}
