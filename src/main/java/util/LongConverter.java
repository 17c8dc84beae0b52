/*
 * Converts loosely typed values and strings to long or Long, parsing strings with Long.decode.
 */
package util;

import android.text.TextUtils;

public class LongConverter {
    /*
        Converts various types to Long. Numbers before values after the decimal point are omitted for
        types double and float.
     */
    public static long  toLong(Object value, long defaultValue) {
        long result;

        if (value == null) {
            result = defaultValue;
        }
        else if (value instanceof String)  {
            // An unparsable string yields defaultValue.
            Long parsed = parseLong((String)value);
            result = parsed != null ? parsed : defaultValue;
        }
        else if (value instanceof Double)  {
            // Fractions are dropped by truncation toward zero, so 7.8 gives 7.
            result = ((Double) value).longValue();
        }
        else if (value instanceof Integer) {
            result = ((Integer)value).longValue();
        }
        else if (value instanceof Float) {
            result = ((Float) value).longValue();
        }
        else if (value instanceof Long) {
            result = ((Long) value).longValue();
        }
        else if (value instanceof Boolean) {
            result = ((Boolean)value).booleanValue() ? 1L: 0L;
        }
        else {
            result = defaultValue;
        }
        return result;
    }

    public static Long parseLong(String value) {
        if ( TextUtils.isEmpty(value) ) {
            return null;
        }
        try {
            if  ( value.startsWith("-") && value.length() == 1 ){
                return null;
            }
            // Long.decode also reads hex and octal, so "0x1F" gives 31 and "010" gives 8, and it
            // accepts a leading +. Surrounding spaces make it fail, so " 5" gives null.
            return Long.decode( value);

        } catch(NumberFormatException e) {
            return null;
        }
    }

    public static String longToString(Long value, String emptyValue)
    {
        String temp = null;

        // emptyValue stands in for a null Long.
        if (value == null) {
            return emptyValue;
        }

        temp = Long.toString(value);
        if (!TextUtils.isEmpty(temp)) {
            return temp;
        }

        return emptyValue;
    }
}
