/*
 * Converts values to Float, sending strings through parseFloat, and hands formatting to
 * NumberConverter.
 */
package util;

import android.text.TextUtils;

public class FloatConverter
{
    public static Float toFloat(Object value) {
        if (value == null) {
            return  null;
        }

        if (value instanceof  Float) {
            return ((Float) value);
        }

        if (value instanceof  String) {
            return parseFloat((String) value, null);
        }

        if (value instanceof Integer) {
            return ((Integer) value).floatValue();
        }
        if (value instanceof Double) {
            return ((Double) value).floatValue();
        }
        // Long and any other type give null.
        return null;
    }

    public static Float parseFloat(String value, Float defaultValue) {
        Float result = defaultValue;

        if (TextUtils.isEmpty(value)) {
            return result;
        }

        value = value.trim();
        value = value.replace( ',', '.');

        // The parse is not caught, so "abc" throws NumberFormatException to the caller, while "
        // 1,5 " becomes 1.5f after trimming and the comma swap.
        result = Float.parseFloat(value);
        return result;
    }

    public static String formatFloat(Float value, String defaultValue) {
        return NumberConverter.formatFloat(value, defaultValue);
    }
}
