/*
 * Converts loosely typed values and strings to booleans, accepting the app's localized words for
 * true and false as well as the English literals and numbers. The localized words are read from
 * application resources when the class initializes, so BaseApplication must be available before
 * first use. toBoolean dispatches on the runtime type and passes strings to parseBoolean.
 * parseBooleanOrNull is a stricter string variant that yields null instead of a default.
 */
package util;

import android.text.TextUtils;

import app.core.BaseApplication;
import app.core.ResourceIds;

public final class BooleanConverter {

    /**
     * These are resolved once at class load, so a later locale change does not update them.
     */
    private static String localizedTrue = BaseApplication.getInstance().getString(ResourceIds.LOCALIZED_TRUE);
    private static String localizedFalse = BaseApplication.getInstance().getString(ResourceIds.LOCALIZED_FALSE);
    private static String trueLiteral = "true";
    private static String falseLiteral = "false";

    public static String localizedBoolean(boolean trueOrFalse) {
        if (trueOrFalse) {
            return localizedTrue;
        }
        return localizedFalse;
    }

    public static boolean toBoolean(Object value, boolean defaultVal ) {
        if (value == null) {
            return defaultVal;
        }
        if (value instanceof String) {
            return parseBoolean( (String) value, defaultVal);
        }
        // Any nonzero number is true. Float goes through intValue, so 0.5f truncates to 0 and
        // gives false, while Double 0.5 gives true.
        if (value instanceof Double) {
            return (((Double) value).doubleValue() != 0);
        }
        if (value instanceof Integer) {
            return ((Integer) value).intValue() != 0;
        }
        if (value instanceof Float) {
            return ((Float) value).intValue() != 0;
        }
        if (value instanceof  Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof Long) {
            return ((Long) value) != 0L;
        }
        return defaultVal;
    }

    /**
     * Returns defaultValue, which may itself be null, for empty input and for text that nothing
     * below matches.
     */
    public static Boolean parseBoolean( String value, Boolean defaultValue) {
		/* First check the localized value */
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }

        // The localized words are checked before the literals, and all word matches ignore case
        // without trimming. So " true" misses every word check, fails both numeric parses and ends
        // with defaultValue.
        if (localizedTrue.compareToIgnoreCase(value) == 0) {
            return true;
        }
        if (localizedFalse.compareToIgnoreCase(value) == 0) {
            return false;
        }

        if (trueLiteral.compareToIgnoreCase(value) == 0)
            return Boolean.TRUE;
        if (falseLiteral.compareToIgnoreCase(value) == 0)
            return Boolean.FALSE;
        // IntegerConverter trims, so " 2" gives true. NumberConverter turns a comma into a dot, so
        // "0,0" gives false and "0,5" true.
        Integer i = IntegerConverter.parseIntegerOrDefault(value, null);
        if (i != null) {
            return i.intValue() != 0;
        }

        Double d = NumberConverter.parseDouble(value);
        if (d != null) {
            return d.doubleValue() != 0;
        }
        return defaultValue;
    }

    public static Boolean parseBooleanOrNull( String value) {
		/* First check the localized value */
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        if (localizedTrue.compareToIgnoreCase(value) == 0) {
            return true;
        }
        if (localizedFalse.compareToIgnoreCase(value) == 0) {
            return false;
        }

        if (trueLiteral.compareToIgnoreCase(value) == 0)
            return Boolean.TRUE;
        if (falseLiteral.compareToIgnoreCase(value) == 0)
            return Boolean.FALSE;

        // Only the exact strings 1, 0, 1.0 and 0.0 count as numbers here, so "2" or " 1" yields
        // null.
        if (value.equals("1")) {
            return Boolean.TRUE;
        } else if (value.equals("0")) {
            return Boolean.FALSE;
        } else if ( value.equals("1.0")) {
            return Boolean.TRUE;
        } else if ( value.equals("0.0")) {
            return Boolean.FALSE;
        }

        return null;
    }
}
