/*
 * Converts a list of FieldDesc to JSON text and back with a shared Jackson mapper, so Room can
 * keep the list in one text column. A conversion failure in either direction is logged through
 * CrashLogger and returns null instead of throwing.
 */
package com.c2s.quickconnectapp.database.converter;

import android.text.TextUtils;

import androidx.room.TypeConverter;

import com.c2s.formlib.model.items.FieldDesc;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import json.JsonMapperProvider;

import java.io.IOException;
import java.util.List;

import app.crashlog.CrashLogger;

public class ActionParamConverter {
  private static ObjectMapper om = JsonMapperProvider.getDefaultMapper();
  private static String sTag = CrashLogger.classTag(ActionParamConverter.class);

  @TypeConverter
  public static String ListToString(List<FieldDesc> lst) {
    try {
      return om.writeValueAsString(lst);
    } catch (JsonProcessingException e) {
      CrashLogger.getInstance().logThrowable(sTag, "Erreur de conversion ", e);
    }
    return null;
  }

  @TypeConverter
  public static List<FieldDesc> stringToList(String str) {
    // TextUtils.isEmpty covers both null and zero-length text, and both map to a null list rather
    // than an empty one.
    if (TextUtils.isEmpty(str)) {
      return null;
    }
    // The anonymous subclass keeps the generic element type, so Jackson builds FieldDesc objects
    // instead of plain maps.
    TypeReference<List<FieldDesc>> typeRef = new TypeReference<List<FieldDesc>>() {
    };
    try {
      return om.readValue(str, typeRef);
    } catch (IOException e) {
      CrashLogger.getInstance().logThrowable(sTag, "Erreur de conversion ", e);
    }
    return null;
  }

}
