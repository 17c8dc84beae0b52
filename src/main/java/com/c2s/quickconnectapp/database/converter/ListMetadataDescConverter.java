/*
 * Converts a MetadataDesc list to JSON text and back for Room, asking JsonMapperProvider.getMapper
 * for the mapper on every call. A Jackson error in either direction returns null, and nothing is
 * logged.
 */
package com.c2s.quickconnectapp.database.converter;

import androidx.room.TypeConverter;

import com.c2s.formlib.model.items.MetadataDesc;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import json.JsonMapperProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ListMetadataDescConverter {

  @TypeConverter
  public static String ListToString(List<MetadataDesc> lst) {
    ObjectMapper om = JsonMapperProvider.getMapper();
    try {
      return om.writeValueAsString(lst);
    } catch (JsonProcessingException e) {
      return null;
    }
  }
  /**
   * A shared static type token, so each read deserializes into an ArrayList of MetadataDesc.
   */
  static private TypeReference<ArrayList<MetadataDesc>> typeList = new TypeReference<ArrayList<MetadataDesc>>() {
  };

  @TypeConverter
  public static List<MetadataDesc> stringToList(String str) {
    ObjectMapper om = JsonMapperProvider.getMapper();
    try {
      return om.readValue(str, typeList);
    } catch (IOException e) {
      return null;
    }
  }
}
