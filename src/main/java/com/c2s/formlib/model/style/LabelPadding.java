/*
 * Four label padding values kept as strings and parcelled in the order left, right, top, bottom,
 * which both the Parcel constructor and writeToParcel follow.
 */
package com.c2s.formlib.model.style;

import android.os.Parcel;
import android.os.Parcelable;

public class LabelPadding implements Parcelable
{
	/**
	 * Shared default of "4" on each side; its fields are public and mutable, so changing them
	 * changes every style holding it.
	 */
	public static final LabelPadding DEFAULT_CLASS = new LabelPadding("4", "4", "4", "4") ;
	public LabelPadding(Parcel in) {
		left = in.readString() ;
		right = in.readString() ;
		top = in.readString() ;
		bottom = in.readString() ;
	}
	public LabelPadding() 
	{
		super();
	}
	
	/**
	 * Arguments run left, right, top, bottom, not the clockwise top, right, bottom, left order.
	 */
	public LabelPadding(String left, String right , String top , String bottom) 
	{
		super();
		this.left = left ;
		this.right = right ;
		this.top = top ;
		this.bottom = bottom ;
	}
	public String left ;  
	public String right ;
	public String top ;  
	public String bottom ;
	
	
	@Override
	public int describeContents() 
	{
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeString(left) ;
		dest.writeString(right) ;
		dest.writeString(top) ;
		dest.writeString(bottom) ;
	}
	
	public static final Parcelable.Creator<LabelPadding> CREATOR = new Parcelable.Creator<LabelPadding>() {
		public LabelPadding createFromParcel(Parcel mParcel) 
		{
			return new LabelPadding(mParcel);
		}

		public LabelPadding[] newArray(int size) 
		{
			return new LabelPadding[size];
		}
	};
	

}
