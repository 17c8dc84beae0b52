/*
 * Parses a JSON object into a string-to-string map with Jackson. For unreadable JSON or values of
 * another type, parse logs the problem and returns a parser whose map is empty instead of
 * throwing.
 */
package app.content;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.HashMap;

import app.crashlog.CrashLogger;
import json.JsonMapperProvider;

/**
 * Reads a translation's data, a JSON object of key to translated text. Unreadable data gives an
 * empty map.
 */
public class TranslationMapParser {
    public HashMap<String, String> map = new HashMap<>();

    public static TranslationMapParser parse(String p_data) {
        TranslationMapParser parser = new TranslationMapParser();
        try {
            HashMap<String, String> values = JsonMapperProvider.getMapper().readValue(p_data, new TypeReference<HashMap<String, String>>() {
            });
            // A JSON null decodes to null and leaves the empty map in place.
            if (values != null) {
                parser.map = values;
            }
        } catch (IOException | IllegalArgumentException e) {
            CrashLogger.getInstance().logInfo(CrashLogger.classTag(TranslationMapParser.class), "translation illisible: " + e.getMessage());
        }
        return parser;
    }
}
