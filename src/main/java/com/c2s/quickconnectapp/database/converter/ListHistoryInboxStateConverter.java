/*
 * Converts a HistoricalStepData list to JSON text and back. The mapper comes from
 * JsonMapperProvider.getMapper on each call rather than from a field. Jackson errors are caught
 * without logging and turn into null.
 */
package com.c2s.quickconnectapp.database.converter;

import androidx.room.TypeConverter;

import com.c2s.formlib.data.HistoricalStepData;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import json.JsonMapperProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ListHistoryInboxStateConverter {

  @TypeConverter
  public static String ListToString(List<HistoricalStepData> lst) {
    ObjectMapper om = JsonMapperProvider.getMapper();
    try {
      return om.writeValueAsString(lst);
    } catch (JsonProcessingException e) {
      return null;
    }
  }
  /**
   * Built once and reused by every read, it makes Jackson produce an ArrayList of
   * HistoricalStepData.
   */
  static private TypeReference<ArrayList<HistoricalStepData>> typeList = new TypeReference<ArrayList<HistoricalStepData>>() {
  };

  @TypeConverter
  public static List<HistoricalStepData> stringToList(String str) {
    ObjectMapper om = JsonMapperProvider.getMapper();
    try {
      return om.readValue(str, typeList);
    } catch (IOException e) {
      return null;
    }
  }

}
