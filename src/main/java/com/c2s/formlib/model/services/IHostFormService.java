/*
 * Host services addressed by codes 100 to 112. They are called either synchronously, with the
 * result returned, or asynchronously, with the outcome sent to an IHostBasefieldService callback.
 * These numbers overlap the field event codes: 100 is also ATTACHMENT_SELECTION_CHANGED. A code
 * therefore has meaning only alongside the interface that carries it.
 */
package com.c2s.formlib.model.services;

public interface IHostFormService 
{
	public static final int HFS_GET_NEW_IMAGE_URI = 100 ;
	public static final int HFS_ON_PICK_ATTACHMENT = 101 ;
	public static final int HFS_GET_ARRAY_MANAGER = 102 ;
	public static final int HFS_GET_BASE_MANAGER = 103 ;
	public static final int HFS_GET_FORM_MANAGER = 104 ;
	public static final int HFS_SEARCH_FAMILY_ASYNC = 105;
	public static final int HFS_SEARCH_AZURE_AD = 106;
	public static final int HFS_REVERSE_GEOCODING = 107;
	public static final int HFS_VALIDATE_CACHE_ASYNC = 108;
	public static final int HFS_GET_TO_DO_LIST_TASK = 109;
	public static final int HFS_GET_EQP_FROM_SCAN = 110;
	public static final int HFS_SEND_ACTION = 111;
	public static final int HFS_FLOW_MANAGER = 112;
	
	public Object callService( HostFormServiceRequest request) ;
	public void callServiceAsync(HostFormServiceRequest request, IHostBasefieldService callback) ;
}
