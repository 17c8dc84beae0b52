/*
 * Converts loosely typed values and strings to Integer and offers int-to-string and dp-to-pixel
 * helpers. Screen density is read from application resources when the class initializes, so
 * BaseApplication must be ready before first use.
 */
package util;

import android.text.TextUtils;

import app.core.BaseApplication;

public final class IntegerConverter {
    private static float density = BaseApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics().density;

    public static Integer toInteger(Object value, Integer defaultValue) {
        if (value == null) {
            return defaultValue;
        }

        if (value instanceof  String) {
            return  parseIntegerOrDefault((String) value, defaultValue);
        }
        // Double and Float truncate toward zero, so 2.9 gives 2 and -2.9 gives -2.
        if (value instanceof  Double) {
            return ((Double) value).intValue();
        }
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof  Float) {
            return ((Float) value).intValue();
        }
        if (value instanceof  Boolean) {
            return ((Boolean) value).booleanValue() ? 1: 0;
        }
        // A Long outside the int range falls through to defaultValue instead of wrapping around.
        if (value instanceof Long) {
            Long longValue = (Long) value;
            if (longValue >= Integer.MIN_VALUE && longValue <= Integer.MAX_VALUE) {
                return longValue.intValue();
            }
        }
        return defaultValue;
    }

    /**
     * Returns null for empty, lone-minus or unparsable text. Nothing is trimmed, so " 5" gives
     * null here while parseIntegerOrDefault gives 5.
     */
    public static Integer parseInteger(String value) {
        if ( TextUtils.isEmpty(value) ) {
            return null;
        }
        try {
            if  ( value.startsWith("-") && value.length() == 1 ){
                return null;
            }
            return Integer.parseInt(value );

        } catch(NumberFormatException e) {
            return null;
        }
    }

    public static Integer parseIntegerOrDefault(String value, Integer defaultValue) {
        if ( TextUtils.isEmpty(value) ) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch ( Exception e ) {
            return defaultValue;
        }
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel. At density 1.5, 10 dp gives 15 and
     * 3 dp gives 4.5 + 0.5 = 5.
     */
    public static int dpToPx(int dp) {
        return (int)(dp * density + 0.5f);
    }

    public static String intToString(int value, String defaultValue) {
        String temp = Integer.toString(value);
        if (!TextUtils.isEmpty(temp)) {
            return temp;
        }
        return defaultValue;
    }

    public static String integerToString(Integer value, String defaultValue) {
        String temp = null;

        // defaultValue stands in for a null Integer.
        if (value == null) {
            return defaultValue;
        }
        temp = Integer.toString(value);
        if (!TextUtils.isEmpty(temp)) {
            return temp;
        }
        return defaultValue;
    }
}
