/*
 * Carries an event's outcome between form code and its host: an integer code, a result text and a
 * cancel flag, which setError raises together with the code and text. Only the cancel flag is
 * written to a parcel, so an unparcelled copy has code 0 and a null result.
 */
package com.c2s.formlib.model.services;

import android.os.Parcel;
import android.os.Parcelable;

public class EventArgs implements Parcelable
{
	public int mCode = 0 ;
	public String mResult ;
	protected boolean mCancelEvent = false ;
	
	public EventArgs()
	{
		super();
	}
	
	

	public EventArgs(Parcel source) 
	{
		super();
		mCancelEvent = (source.readInt() == 1) ;
	}

	public int getCode()
	{
		return mCode ;
	}
	public boolean isCancelEvent()
	{
		return mCancelEvent ;
	}
	
	public void setCancelEvent(boolean cancel)
	{
		mCancelEvent = cancel ;
	}
	
	public void setError(int code , String error)
	{
		mCode = code ;
		mResult = error ;
		setCancelEvent(true);
	}

	public static final Parcelable.Creator<EventArgs> CREATOR = new Parcelable.Creator<EventArgs>() {
		public EventArgs createFromParcel(Parcel mParcel) {
			return new EventArgs(mParcel);
		}

		public EventArgs[] newArray(int size) {
			return new EventArgs[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt((mCancelEvent)?1:0) ;
	}
}
