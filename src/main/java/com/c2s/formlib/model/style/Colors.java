/*
 * Holds the four state colors of a style (default, empty, valid and invalid), either as color
 * strings read from JSON or as ready ints. The getters resolve the strings to ints lazily on first
 * call and cache them. The int constructor marks the colors resolved, so any strings are then
 * ignored. Parcelling writes the strings, the init flag and the resolved ints, so a copy keeps
 * whichever state it had.
 */
package com.c2s.formlib.model.style;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Colors implements Parcelable
{
	@JsonProperty("default")
	private String defaultC;
	@JsonProperty("empty")
	private String empty;
	@JsonProperty("valid")
	private String valid;
	@JsonProperty("invalid")
	private String invalid;
	
	private boolean mInit = false ;
	private int defaultColor = Color.BLACK ;
	private int emptyColor = Color.BLACK ;
	private int validColor = Color.BLACK ;
	private int invalidColor = Color.BLACK ;
	
	public Colors(Parcel in) 
	{
		defaultC = in.readString() ;
		empty = in.readString() ;
		valid = in.readString() ;
		invalid = in.readString() ;
		
		
		mInit = (in.readByte() != 0) ;
		defaultColor = in.readInt() ;
		emptyColor = in.readInt() ;
		validColor = in.readInt() ;
		invalidColor = in.readInt() ;
	}
	public Colors() 
	{
		super();
	}
	
	public Colors(int defaultColor, int empty, int valid , int invalid) 
	{
		super();
		this.defaultColor = defaultColor ;
		this.emptyColor = empty ;
		this.validColor = valid ;
		this.invalidColor = invalid;
		mInit = true ;
	}
	
	private void init() 
	{
		// Runs the parse once; later calls, and objects built from ints, return here.
		if(mInit)
			return ;
		
		defaultColor = parseColor(defaultC, Color.BLACK) ;
		// The other three states fall back to the resolved default color, not to black. For
		// example, with default "#009900" and a null empty string, emptyColor equals the parsed
		// default.
		emptyColor = parseColor(empty, defaultColor) ;
		validColor = parseColor(valid, defaultColor) ;
		invalidColor = parseColor(invalid, defaultColor) ;
		
		mInit = true ;
	}

	private static int parseColor(String color , int defaultColor) 
	{
		if(color == null)
			return defaultColor ;
		
		int c = defaultColor;
		// Color.parseColor throws IllegalArgumentException for an unknown name or malformed hex;
		// the catch turns that into the given fallback.
		try 
		{
			c = Color.parseColor(color) ;
		} 
		catch (Exception e) //Maybe we should use a specific type of exception ...
		{
			c = defaultColor ;
		}
		return c;
	}
	
	public int getDefaultColor()
	{
		init() ;
		return defaultColor;
	}

	public int getEmptyColor() 
	{
		init() ;
		return emptyColor;
	}

	public int getInvalidColor() 
	{
		init() ;
		return invalidColor;
	}

	public int getValidColor() 
	{
		init() ;
		return validColor;
	}

	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeString(defaultC) ;
		dest.writeString(empty) ;
		dest.writeString(valid) ;
		dest.writeString(invalid) ;
		
		
		dest.writeByte((byte) (mInit ? 1 : 0));
		dest.writeInt(defaultColor) ;
		dest.writeInt(emptyColor) ;
		dest.writeInt(validColor) ;
		dest.writeInt(invalidColor) ;
	}
	
	public static final Parcelable.Creator<Colors> CREATOR
    	= new Parcelable.Creator<Colors>() {
	public Colors createFromParcel(Parcel in) {
	    return new Colors(in);
	}
	
	public Colors[] newArray(int size) {
	    return new Colors[size];
	}
	};
	
}
