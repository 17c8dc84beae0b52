package com.c2s.formlib.data;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

/**
 * Reads the "controller" of a template into one script: a string is kept as it is, a table of
 * script parts is joined line by line, any other node is kept as its JSON text.
 */
public class ControllerDeserializer extends JsonDeserializer<String> {

    @Override
    public String deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        JsonNode node = p.getCodec().readTree(p);
        if (node == null || node.isNull()) {
            return null;
        }
        if (node.isValueNode()) {
            return node.asText();
        }
        if (node.isArray()) {
            StringBuilder script = new StringBuilder();
            for (JsonNode part : node) {
                if (script.length() > 0) {
                    script.append('\n');
                }
                script.append(part.isValueNode() ? part.asText() : part.toString());
            }
            return script.toString();
        }
        return node.toString();
    }
}
