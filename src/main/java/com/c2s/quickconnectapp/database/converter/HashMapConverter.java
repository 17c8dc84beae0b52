/*
 * Converts a String-to-String HashMap to JSON text and back for a Room column, using the shared
 * Jackson mapper. A write failure is logged and returns null. On the read side, null, zero-length
 * or unparsable text all give a new empty map.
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

public class HashMapConverter {
    private static ObjectMapper om = JsonMapperProvider.getDefaultMapper();
    private static String sTag = CrashLogger.classTag(HashMapConverter.class);

    @TypeConverter
    public static String mapToString(HashMap<String, String> map) {
        try {
            return om.writeValueAsString(map);
        } catch (JsonProcessingException e) {
            CrashLogger.getInstance().logThrowable(sTag, "Erreur de conversion ", e);
        }
        return null;
    }

    @TypeConverter
    public static HashMap<String, String> stringToMap(String str) {
        // Both null and zero-length text give a new mutable HashMap instead of null.
        if (TextUtils.isEmpty(str)) {
            return new HashMap<>();
        }
        // The TypeReference keeps the String, String generic types, so Jackson builds a HashMap of
        // that type.
        TypeReference<HashMap<String, String>> typeRef = new TypeReference<HashMap<String, String>>() {
        };
        try {
            return om.readValue(str, typeRef);
        } catch (IOException e) {
            CrashLogger.getInstance().logThrowable(sTag, "Erreur de conversion ", e);
        }
        // This line is reached only after a logged parse failure; the bad text is dropped and an
        // empty map replaces it.
        return new HashMap<>();
    }
}
