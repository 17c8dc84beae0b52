/*
 * Lets Room store a ChoiceList as text by using the list's own format and parse methods for the
 * two directions.
 */
package com.c2s.quickconnectapp.database.converter;

import androidx.room.TypeConverter;

import com.c2s.formlib.model.items.ChoiceList;

public class ChoiceListConverter {
	@TypeConverter
	public static String ListToString(ChoiceList cl) {
		return cl == null ? null : cl.format();
	}
	@TypeConverter
	public static ChoiceList stringToList(String str) {
		return ChoiceList.parse(str);
	}
}
