package com.c2s.quickconnectapp.database.converter;

import androidx.room.TypeConverter;

import app.support.TodoState;

public class SynchronizationStateConverter {

  @TypeConverter
  public static int toInteger(TodoState sync) {
    // The state must be non-null, because the column is a primitive int code.
    return sync.getCode();
  }

  @TypeConverter
  public static TodoState toSynchronizationState(int code) {
    return TodoState.fromCode(code);
  }
}
