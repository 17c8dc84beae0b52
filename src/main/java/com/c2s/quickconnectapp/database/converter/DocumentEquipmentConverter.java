/*
 * Stores a DocumentRef list as JSON text with Gson, not with the Jackson mapper that the sibling
 * converters use.
 */
package com.c2s.quickconnectapp.database.converter;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

import app.formdata.DocumentRef;

public class DocumentEquipmentConverter {
  private static Gson gson = new Gson();

  @TypeConverter
  public static String ListToString(List<DocumentRef> listDoc) {
    return gson.toJson(listDoc);
  }

  @TypeConverter
  public static List<DocumentRef> stringToList(String strDoc) {
    // A null column reads back as an immutable empty list. The text "null", which Gson writes for
    // a null list, still comes back as null.
    if (strDoc == null) {
      return Collections.emptyList();
    }
    Type listType = new TypeToken<List<DocumentRef>>() {
    }.getType();
    return gson.fromJson(strDoc, listType);
  }

}
