/*
 * Supplies built-in styles by item type: Group, Dialog, Plugin and Step items get GROUP_CLASS, and
 * every other type gets DEFAULT_STYLE. Both are shared static instances, so a caller that changes
 * one changes it for every item.
 */
package com.c2s.formlib.model.style;

import android.graphics.Color;

import com.c2s.formlib.model.items.ItemType;

public class DefaultClasses {

	private static final int GRAY_LABEL = Color.parseColor("#646464") ;
	private static final int BLACK = Color.parseColor("#000000") ;
	private static final int GREEN = Color.parseColor("#009900") ;
	private static final int RED = Color.parseColor("#FB0605") ;
	private static final int GRAY = Color.parseColor("#999999") ;
	
	/**
	 * Statics initialize in declaration order, so these colors must stay above the StyleClass
	 * constants built from them, or those constants would capture null.
	 */
	private static Colors WHITE_TEXT_COLOR = 	new Colors(Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE) ;
	private static Colors GROUP_COLOR = new Colors(Color.GRAY, GRAY, GREEN, RED);
	private static LabelPadding DEFAULT_PADDING = LabelPadding.DEFAULT_CLASS ;
	public static final StyleClass GROUP_CLASS = new StyleClass(GROUP_COLOR, WHITE_TEXT_COLOR, DEFAULT_PADDING) ;
	
	private static Colors TRANSPARENT_BACK_COLOR = 	new Colors(Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT) ;
	private static Colors DEFAULT_BACK_COLOR = new Colors(Color.TRANSPARENT, Color.TRANSPARENT, GREEN, RED);
	private static Colors DEFAULT_FORE_COLOR = new Colors(GRAY_LABEL, GRAY_LABEL, GRAY_LABEL, GRAY_LABEL);
	public static final StyleClass DEFAULT_STYLE = new StyleClass(TRANSPARENT_BACK_COLOR, DEFAULT_FORE_COLOR, DEFAULT_PADDING);

	public static StyleClass getDefaultClass(ItemType mItemType)
	{
		// A null item type throws NullPointerException at the switch.
		switch (mItemType) 
		{
		case Group:
		case Dialog:
		case Plugin:
		case Step:
			return GROUP_CLASS ;

		default:
			return DEFAULT_STYLE;
		}
	}
}
