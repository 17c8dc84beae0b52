/*
 * Both directions take their mapper from JsonMapperProvider.getMapper on each call. A Jackson
 * error in either direction is caught and returns null, without logging.
 */
package com.c2s.quickconnectapp.database.converter;

import androidx.room.TypeConverter;

import com.c2s.quickconnectapp.api.dto.VelsaTroHistoricalEditedDataDto;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import json.JsonMapperProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores a VelsaTroHistoricalEditedDataDto list as JSON text.
 */
public class ListVelsaTroHistoricalEditedDataConverter {

  @TypeConverter
  public static String ListToString(List<VelsaTroHistoricalEditedDataDto> lst) {
    ObjectMapper om = JsonMapperProvider.getMapper();
    try {
      // A null list is written as the JSON literal null, which stringToList reads back as null.
      return om.writeValueAsString(lst);
    } catch (JsonProcessingException e) {
      return null;
    }
  }
  /**
   * The read target is an ArrayList of the DTO; the static token keeps the element type that
   * erasure would otherwise lose.
   */
  static private TypeReference<ArrayList<VelsaTroHistoricalEditedDataDto>> typeList = new TypeReference<ArrayList<VelsaTroHistoricalEditedDataDto>>() {
  };

  @TypeConverter
  public static List<VelsaTroHistoricalEditedDataDto> stringToList(String str) {
    ObjectMapper om = JsonMapperProvider.getMapper();
    try {
      return om.readValue(str, typeList);
    } catch (IOException e) {
      return null;
    }
  }
}
