/*
 * Maps drawing modes to stable integer codes and back, with Signature as the JSON fallback.
 */
package com.c2s.formlib.core.view;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

import java.util.HashMap;
import java.util.Map;

public enum DrawMode {
    Draw(0),
    /**
     * Jackson uses this constant for unrecognised JSON names when its default-value enum feature
     * is enabled.
     */
    @JsonEnumDefaultValue
    Signature(1);

    private int value;
    private static Map<Integer, DrawMode> valueCache;

    private DrawMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Builds the lookup map on first use. An unknown code, such as 5, returns null.
     */
    public static DrawMode fromValue(int value) {
        if (valueCache == null) {
            valueCache = new HashMap<Integer, DrawMode>();
            for (DrawMode type: values())
                valueCache.put(type.getValue(), type);
        }
        return valueCache.get(value);
    }
}
