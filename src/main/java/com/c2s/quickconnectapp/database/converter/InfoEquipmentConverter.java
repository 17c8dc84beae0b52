/*
 * Converts a FormFieldValue list to JSON text and back with the shared Jackson mapper, so Room can
 * keep it in a text column. A write failure is logged and returns null. Missing text and read
 * failures both return an empty list.
 */
package com.c2s.quickconnectapp.database.converter;

import android.text.TextUtils;

import androidx.room.TypeConverter;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import json.JsonMapperProvider;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import app.formdata.FormFieldValue;

import app.crashlog.CrashLogger;

public class InfoEquipmentConverter {
  private static ObjectMapper om = JsonMapperProvider.getDefaultMapper();
  private static String sTag = CrashLogger.classTag(InfoEquipmentConverter.class);
  
  @TypeConverter
  public static String ListToString(List<FormFieldValue> lst) {
    try {
      return om.writeValueAsString(lst);
    } catch (JsonProcessingException e) {
      CrashLogger.getInstance().logThrowable(sTag, "Erreur de conversion ", e);
    }
    return null;
  }
  
  @TypeConverter
  public static List<FormFieldValue> stringToList(String str) {
    // The empty list returned here and after a failed parse is immutable, so adding to it throws
    // UnsupportedOperationException.
    if(TextUtils.isEmpty(str)){
        return Collections.emptyList();
    }
    // The TypeReference keeps the FormFieldValue element type that type erasure would otherwise
    // lose.
    TypeReference<List<FormFieldValue>> typeRef = new TypeReference<List<FormFieldValue>>() {
    };
    try {
      return om.readValue(str, typeRef);
    } catch (IOException e) {
      CrashLogger.getInstance().logThrowable(sTag, "Erreur de conversion ", e);
    }
    return Collections.emptyList();
  }
  
}
