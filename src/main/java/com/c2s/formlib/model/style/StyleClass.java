package com.c2s.formlib.model.style;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Fields equal to their defaults are left out of JSON output, for example labelsize normal and
 * labelalign left.
 */
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class StyleClass implements Parcelable{
	public Icon icon ;
	public Colors backgroundcolor; 
	public Colors labelcolor;
	public LabelSize labelsize = LabelSize.normal ;
	public LabelAlign labelalign = LabelAlign.left ;
	public LabelPadding labelpadding ;
	public String id ;

	/**
	 * Reads in the same order writeToParcel writes.
	 */
	public StyleClass(Parcel in) 
	{
		backgroundcolor = in.readParcelable(Colors.class.getClassLoader()); 
		labelcolor = in.readParcelable(Colors.class.getClassLoader());
		id  = in.readString() ;
		icon  = in.readParcelable(Icon.class.getClassLoader()) ;
		// A -1 written for a null enum comes back null through fromKey.
		labelsize = LabelSize.fromKey( in.readInt() ) ;
		labelalign = LabelAlign.fromKey( in.readInt() ) ;
		labelpadding = in.readParcelable(LabelPadding.class.getClassLoader()) ;
	}

	public StyleClass() 
	{
		super();
	}

	public StyleClass(Colors background , Colors label , LabelPadding labelPadding) 
	{
		super();
		this.backgroundcolor = background ; 
		this.labelcolor = label;
		this.labelpadding = labelPadding ;
	}

	public Drawable getIconDrawable(Context context) {
		return icon == null ? null : icon.getIconDrawable(context) ;
	}


	@Override
	public int describeContents() 
	{
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeParcelable(backgroundcolor, flags) ;
		dest.writeParcelable(labelcolor, flags) ;
		dest.writeString(id) ;
		dest.writeParcelable(icon, flags) ;

		dest.writeInt((labelsize == null) ? -1 : labelsize.getKey()) ;
		dest.writeInt((labelalign == null) ? -1 : labelalign.getKey()) ;

		dest.writeParcelable(labelpadding, flags) ;
	}

	public static final Parcelable.Creator<StyleClass> CREATOR = new Parcelable.Creator<StyleClass>() {
		public StyleClass createFromParcel(Parcel mParcel) {
			return new StyleClass(mParcel);
		}

		public StyleClass[] newArray(int size) {
			return new StyleClass[size];
		}
	};

	/**
	 * Both colors are needed before the merge in the four-argument overload stops filling from
	 * this style.
	 */
	public boolean isComplete() {
		return labelcolor != null && backgroundcolor != null ;
	}

	/**
	 * Returns this when there is no size, align or padding override, or when nothing differs. Otherwise it
	 * returns a copy with the overrides applied, sharing the color objects.
	 */
	public StyleClass merge(LabelSize labelsize2, LabelAlign labelAlign2, LabelPadding labelPadding2) 
	{
		// This sets the padding on this instance itself, even when a new instance is returned.
		if(labelpadding == null && labelPadding2 == null) //If no padding is set at all, apply the default one
		{
			labelpadding = LabelPadding.DEFAULT_CLASS ;
		}
		
		if(labelsize2 == null && labelAlign2 == null && labelPadding2 == null) //If we are trying to merge without any font modification, we return same
			return this ;

		// Padding is compared by reference, not by value.
		if(this.labelsize == labelsize2 && this.labelalign == labelAlign2 && labelpadding == labelPadding2) //If we get the same configuration, we return same
			return this ;

		StyleClass sc = new StyleClass(backgroundcolor, labelcolor, labelpadding) ; 
		if(labelAlign2 != null)
		{
			sc.labelalign = labelAlign2 ;
		}
		if(labelsize2 != null)
		{
			sc.labelsize = labelsize2 ;
		}
		if(labelPadding2 != null)
		{
			sc.labelpadding = labelPadding2 ;
		}
		sc.icon = icon ;
		return sc ;
	}

	/**
	 * Merges a custom style with the given label overrides, filling missing colors from this style.
	 *
	 * @param customStyleClass Custom style object taken from style resource
	 * @param labelsize2 Label size override
	 * @param labelAlign2 Label align override
	 * @param labelPadding2 Label padding override
	 * @return the merged style
	 */
	public StyleClass merge(StyleClass customStyleClass, LabelSize labelsize2, LabelAlign labelAlign2, LabelPadding labelPadding2) 
	{
		// With no custom style, the overrides apply to this style.
		if(customStyleClass == null)  // We apply this style to the given configuration
			return merge(labelsize2, labelAlign2, labelPadding2) ;

		// The custom style's padding may be set to the default as a side effect.
		StyleClass sc = customStyleClass.merge(labelsize2, labelAlign2, labelPadding2);  //We apply the override values to the custom style
		if(sc.isComplete())  //If we have every mandatory properties on first merge, we don't do anything else
			return sc ;

		Colors backColor = (sc.backgroundcolor == null) ? this.backgroundcolor : sc.backgroundcolor ; //We fill the blanks
		Colors color = (sc.labelcolor == null) ? this.labelcolor : sc.labelcolor ;
		LabelPadding padding = (sc.labelpadding == null) ? this.labelpadding : sc.labelpadding ;

		// sc2 takes colors, icon and padding, and the size and align of sc.
		StyleClass sc2 = new StyleClass(backColor, color, padding) ;
		sc2.labelsize = sc.labelsize ;
		sc2.labelalign = sc.labelalign ;
		sc2.icon = sc.icon ; //Always take the style by default for icon.
		sc2.labelpadding = sc.labelpadding ; //Always take style for padding.
		return sc2 ;  //Return the merge fill up
	}
}
