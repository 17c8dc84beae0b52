/*
 * Converts a single WorkflowData object to JSON text and back through the shared Jackson mapper
 * for a Room column. Errors in either direction are logged through CrashLogger and return null.
 */
package com.c2s.quickconnectapp.database.converter;

import android.text.TextUtils;

import androidx.room.TypeConverter;

import com.c2s.formlib.data.WorkflowData;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import json.JsonMapperProvider;

import java.io.IOException;

import app.crashlog.CrashLogger;

public class WorkflowDataConverter {
  private static ObjectMapper om = JsonMapperProvider.getDefaultMapper();
  private static String sTag = CrashLogger.classTag(WorkflowDataConverter.class);

  @TypeConverter
  public static String ListToString(WorkflowData workflowData) {
    try {
      return om.writeValueAsString(workflowData);
    } catch (JsonProcessingException e) {
      CrashLogger.getInstance().logThrowable(sTag, "Erreur de conversion ", e);
    }
    return null;
  }

  @TypeConverter
  public static WorkflowData stringToList(String str) {
    // Null or zero-length text returns null workflow data without calling Jackson.
    if(TextUtils.isEmpty(str)){
        return null;
    }
    TypeReference<WorkflowData> typeRef = new TypeReference<WorkflowData>() {
    };
    try {
      // A parse error is logged and falls through to the null return below, so a corrupt row reads
      // back as missing workflow data.
      return om.readValue(str, typeRef);
    } catch (IOException e) {
      CrashLogger.getInstance().logThrowable(sTag, "Erreur de conversion ", e);
    }
    return null;
  }

}
