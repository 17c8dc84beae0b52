/*
 * Wraps an icon sent as Base64 image text and turns it into a Drawable on demand. The Drawable
 * built on the first decode is cached, so later calls reuse it whatever Context they pass. Only
 * the text is parcelled, and a copy decodes again.
 */
package com.c2s.formlib.model.style;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.ByteArrayInputStream;

public class Icon implements Parcelable{
	
	private Drawable mIconDrawable ;
	private Bitmap mBitmap ;
	public String data = null;
	
	public Icon() 
	{
		super();
	}

	public Icon(Parcel in) 
	{
		data = in.readString();
	}

	private static BitmapFactory.Options createOptions(DisplayMetrics displayMetrics) 
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Treats the source as 240 dpi and scales it to the screen density; for example, a
		// 48-pixel image on a 480 dpi screen decodes to 96 pixels.
		options.inDensity = 240;
		options.inScreenDensity = options.inTargetDensity = displayMetrics.densityDpi;
		options.inPurgeable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPreferQualityOverSpeed = false;
		options.inScaled = true;
		return options;
	}

	
	public Drawable getIconDrawable(Context context) 
	{
		// No data means no icon, and nothing is cached.
		if (data == null)
			return null;
				
		if(mIconDrawable != null)
			return mIconDrawable ;

		DisplayMetrics dm = context.getResources().getDisplayMetrics();	
		// Base64.decode throws IllegalArgumentException on malformed text, which reaches the
		// caller uncached.
		byte[] buffer = Base64.decode(data, Base64.DEFAULT);
		BitmapFactory.Options options = createOptions(dm);
		mBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(buffer), null, options);
		mIconDrawable = new BitmapDrawable(context.getResources(), mBitmap);	
		return mIconDrawable;
	}

	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeString(data) ;
	}
	
	public static final Parcelable.Creator<Icon> CREATOR
    	= new Parcelable.Creator<Icon>() {
	public Icon createFromParcel(Parcel in) {
	    return new Icon(in);
	}
	
	public Icon[] newArray(int size) {
	    return new Icon[size];
	}
	};

}
