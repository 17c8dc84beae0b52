/*
 * Holds a form's list of named style classes and an optional background color. Lookup walks the
 * list in order and returns the first class whose id matches. Because insertStyle prepends another
 * style's classes, those take precedence over existing classes with the same id.
 */
package com.c2s.formlib.model.style;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import app.resources3.ColorRes;

public class Style implements Parcelable{

	@JsonProperty("form_background")
	private String form_background;
	public List<StyleClass> classes;

	public Style(Parcel in) {
		classes = new ArrayList<StyleClass>();
		// Reads the classes before the background string, the same order writeToParcel writes
		// them.
		in.readList(classes, StyleClass.class.getClassLoader());
		form_background = in.readString();
	}

	public Style() 
	{
		super();
	}

	public StyleClass resolveClass(String className)
	{
		return findById(className) ;
	}

	public StyleClass findById(String id)
	{
		if(id != null && classes != null)
		{
			for(StyleClass cl : classes)
			{
				if(cl.id != null && cl.id.equals(id))
				{
					return cl ;
				}
			}
		}
		return null ;
	}

	public int getFormBackGround(Context context)
	{
		// A null or empty value falls back to the app's form_background color resource; otherwise
		// Color.parseColor throws IllegalArgumentException on an invalid string.
		if(TextUtils.isEmpty(form_background))
			return context.getResources().getColor(ColorRes.form_background);

		return Color.parseColor(form_background) ;
	}

	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeList(classes) ;
		dest.writeString(form_background) ;
	}

	public static final Parcelable.Creator<Style> CREATOR = new Parcelable.Creator<Style>() {
		public Style createFromParcel(Parcel mParcel) {
			return new Style(mParcel);
		}

		public Style[] newArray(int size) {
			return new Style[size];
		}
	};

	public void insertStyle(Style style) 
	{
		if(style == null || style.classes == null || style.classes.size() == 0) //Do not need to add an empty style
			return ;
		
		if(classes == null)  //In case our class don't already have a style, we have to create it
			classes = new ArrayList<StyleClass>() ;
		
		// For example, existing [a, b] plus inserted [b'] becomes [b', a, b], and findById("b")
		// then returns b'.
		classes.addAll(0, style.classes);  //We add the given style as prior
	}


}
