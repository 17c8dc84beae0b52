/*
 * Stores a Date as text and hands both directions to DateTimeUtils, so its format and parse must
 * stay inverses of each other.
 */
package com.c2s.quickconnectapp.database.converter;

import androidx.room.TypeConverter;

import json.DateTimeUtils;

import java.util.Date;

public class DateTimeTZConverter {
  @TypeConverter
  public static Date fromTimestamp(String date) {
    return DateTimeUtils.parse(date);
  }
  
  @TypeConverter
  public static String dateToTimestamp(Date date) {
    return DateTimeUtils.format(date);
  }
}
