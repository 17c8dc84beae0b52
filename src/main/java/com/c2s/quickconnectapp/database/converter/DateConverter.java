/*
 * Maps a Date to its epoch milliseconds in a Long column and back. Null passes through as null in
 * both directions.
 */
package com.c2s.quickconnectapp.database.converter;

import androidx.room.TypeConverter;

import java.util.Date;

public class DateConverter {
  @TypeConverter
  public static Date toDate(Long timestamp) {
    return timestamp == null ? null : new Date(timestamp);
  }
  
  @TypeConverter
  public static Long toTimestamp(Date date) {
    return date == null ? null : date.getTime();
  }
  
}
