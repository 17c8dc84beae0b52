package com.c2s.formlib.model.services;

public interface IBaseFieldService 
{
	/**
	 * Field event codes are in the 200 range. Their error counterparts in the 500 range follow the
	 * same order, 300 above; the attachment event (100) likewise has its error at 400.
	 */
	public static final int SET_CELL_VALUE = 200 ;
	public static final int SET_ROW_VALUES = 201 ;
	public static final int GET_CELL_VALUE = 202 ;
	public static final int GET_ROW_VALUES = 203 ;
	public static final int VALUE_CHANGED = 204 ;
	

	
	public static final int ERROR_SET_CELL_VALUE = 500 ;
	public static final int ERROR_SET_ROW_VALUES = 501 ;
	public static final int ERROR_GET_CELL_VALUE = 502 ;
	public static final int ERROR_GET_ROW_VALUES = 503 ;
	
	public static final int ATTACHMENT_SELECTION_CHANGED = 100 ;
	public static final int ERROR_ATTACHMENT_SELECTION_CHANGED = 400 ;
	public static final int ERROR_VALUE_CHANGED = 504 ;
	/**
	 * codeService is one of the codes above.
	 */
	public void onEvent(int codeService, EventArgs args) ;
}
