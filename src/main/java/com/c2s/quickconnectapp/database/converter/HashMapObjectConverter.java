/*
 * Converts a HashMap with arbitrary values to JSON text and back for a Room column, using the
 * shared Jackson mapper. A write failure is logged and returns null. On the read side, null,
 * zero-length or unparsable text all give a new empty map.
 */
package com.c2s.quickconnectapp.database.converter;

import android.text.TextUtils;

import androidx.room.TypeConverter;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import json.JsonMapperProvider;

import java.io.IOException;
import java.util.HashMap;

import app.crashlog.CrashLogger;

public class HashMapObjectConverter {
    private static ObjectMapper om = JsonMapperProvider.getDefaultMapper();
    private static String sTag = CrashLogger.classTag(HashMapObjectConverter.class);

    @TypeConverter
    public static String mapToString(HashMap<String, Object> map) {
        try {
            return om.writeValueAsString(map);
        } catch (JsonProcessingException e) {
            CrashLogger.getInstance().logThrowable(sTag, "Erreur de conversion ", e);
        }
        return null;
    }

    @TypeConverter
    public static HashMap<String, Object> stringToMap(String str) {
        // Both null and zero-length text give a new empty HashMap instead of null.
        if (TextUtils.isEmpty(str)) {
            return new HashMap<>();
        }
        // Because the value type is Object, Jackson picks each value's Java type from the JSON
        // itself, so the entries come back as generic strings, numbers, booleans, lists or maps.
        TypeReference<HashMap<String, Object>> typeRef = new TypeReference<HashMap<String, Object>>() {
        };
        try {
            return om.readValue(str, typeRef);
        } catch (IOException e) {
            CrashLogger.getInstance().logThrowable(sTag, "Erreur de conversion ", e);
        }
        // After a logged parse failure, the stored content is dropped and an empty map is
        // returned.
        return new HashMap<>();
    }

}
