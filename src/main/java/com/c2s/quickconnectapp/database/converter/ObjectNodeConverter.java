/*
 * Stores a Jackson ObjectNode as JSON text and back with the shared default mapper, so a free-form
 * JSON object fits in a Room column. A failure in either direction is logged through CrashLogger
 * and returns null.
 */
package com.c2s.quickconnectapp.database.converter;

import android.text.TextUtils;

import androidx.room.TypeConverter;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import json.JsonMapperProvider;

import java.io.IOException;

import app.crashlog.CrashLogger;

public class ObjectNodeConverter {
    private static ObjectMapper om = JsonMapperProvider.getDefaultMapper();
    private static String sTag = CrashLogger.classTag(ObjectNodeConverter.class);

    @TypeConverter
    public static String objectNodeToString(ObjectNode node) {
        try {
            return om.writeValueAsString(node);
        } catch (JsonProcessingException e) {
            CrashLogger.getInstance().logThrowable(sTag, "Erreur de conversion ", e);
        }
        return null;
    }

    @TypeConverter
    public static ObjectNode stringToObjectNode(String str) {
        // Null or zero-length text returns null rather than an empty node.
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        // Asking for an ObjectNode means text whose top level is not a JSON object, such as an
        // array, fails to map and ends in the logged null return below.
        TypeReference<ObjectNode> typeRef = new TypeReference<ObjectNode>() {
        };
        try {
            return om.readValue(str, typeRef);
        } catch (IOException e) {
            CrashLogger.getInstance().logThrowable(sTag, "Erreur de conversion ", e);
        }
        return null;
    }
}
