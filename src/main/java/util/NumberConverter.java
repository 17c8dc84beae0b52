/*
 * Converts values to Double and formats doubles and floats as text through two shared
 * DecimalFormat instances. Both formats skip grouping and print between 1 and 8 fraction digits.
 * defaultFormat uses the default locale's symbols, while usFormat uses US symbols with a dot
 * separator.
 */
package util;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberConverter
{
    /**
     * Built at class initialization, so defaultFormat keeps the locale that was current then.
     */
    private static DecimalFormat defaultFormat = createDefaultFormat();
    private static DecimalFormat usFormat = createUsFormat();

    private static DecimalFormat createDefaultFormat() {
        DecimalFormat res = new DecimalFormat();
        res.setGroupingUsed(false);
        // With these limits 2.0 prints as "2.0" and 1.0/3 as "0.33333333"; under a comma locale
        // defaultFormat gives "2,0".
        res.setMaximumFractionDigits(8);
        res.setMinimumFractionDigits(1);
        return res;
    }

    private static DecimalFormat createUsFormat() {
        DecimalFormat res = new DecimalFormat();
        res.setGroupingUsed(false);
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        res.setDecimalFormatSymbols(symbols);
        res.setMaximumFractionDigits(8);
        res.setMinimumFractionDigits(1);

        return res;
    }

    public static Double toDouble(Object value) {
        if (value == null) {
            return null;
        } else if (value instanceof  Double) {
            return (Double) value;
        } else if (value instanceof String) {
            return parseDouble((String) value);
        } else if ( value instanceof Integer) {
            return ((Integer) value).doubleValue();
        } else if ( value instanceof Long) {
            return ((Long) value).doubleValue();
        } else if ( value instanceof Float) {
            return (double) ((Float) value);
        } else if (value instanceof Boolean) {
            return (((Boolean) value).booleanValue()) ? 1.0 : 0.0;
        }
        return  null;
    }

    /**
     * Returns null for empty, lone-minus or unparsable text; the lone-minus check runs before
     * trimming. Commas become dots, so "1,5" gives 1.5, but "1.000,5" turns into "1.000.5" and
     * yields null.
     */
    public static Double parseDouble(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            if  ( value.startsWith("-") && value.length() == 1 ){
                return null;
            }

            value = value.trim();
            value = value.replace( ',', '.');

            return Double.parseDouble( value );


        } catch (NumberFormatException e) {

        }
        return null;
    }

    /**
     * Gives machine-readable text whatever the device locale, for example 1234.5 becomes "1234.5".
     */
    public static String formatUsOrDefault(Double value, String defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        return usFormat.format(value);
    }

    public static String formatDefaultOrDefault(Double value, String defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        return defaultFormat.format(value);
    }

    /**
     * The float is widened to double, so 0.1f (0.10000000149...) still prints as "0.1" because
     * digits past the eighth are rounded away.
     */
    public static String formatFloat(Float value, String defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        return defaultFormat.format(value);
    }
}
