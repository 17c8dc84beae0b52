/*
 * Collects string helpers: comparison and equality that treat null and empty alike, value-to-text
 * conversion, case-insensitive prefix and suffix tests, HTML to text, trimming and Intent extra
 * reading. toStringValue and toStringOrDefault send numbers through NumberConverter,
 * FloatConverter and IntegerConverter, so doubles and floats share defaultFormat's 1 to 8 fraction
 * digits without grouping.
 */
package util;

import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.Date;

public class StringHelper {

    /**
     * Null or empty strings sort after non-empty ones, and two null or empty values compare as
     * equal. So ("", "a") gives 1, ("a", "") gives -1, and ("a", "b") uses normal compareTo.
     */
    public static int compareStrings(String s1, String s2) {
        if (TextUtils.isEmpty(s1) ) {
            if (!TextUtils.isEmpty(s2)) {
                return 1;
            } else
            return 0;
        }
        else {
            if (s2 != null && s2.length() == 0) {
                return -1;
            }
            return s1.compareTo(s2);
        }
    }

    /**
     * Double 3 shows as "3.0" through defaultFormat. Types not listed, such as Short or
     * BigDecimal, become an empty string rather than their toString.
     */
    public static String toStringValue(Object value) {
        if (value == null){
            return "";
        }
        else if (value instanceof  String) {
            return (String) value;
        }
        else if (value instanceof  Double) {
            return NumberConverter.formatDefaultOrDefault((Double) value, "");
        }
        else if (value instanceof Integer) {
            return  ((Integer) value).toString();
        }
        else if (value instanceof Long) {
            return ((Long) value).toString();
        }
        else if ( value instanceof Float) {
            return FloatConverter.formatFloat((Float) value, "");
        }
        else if (value instanceof  Boolean) {
            return ((Boolean) value).toString();
        }
        else if (value instanceof  Date) {
            return  DateUtils.formatDateTime((Date) value);
        }
        return "";
    }

    /**
     * Unlike toStringValue, null gives defaultValue, and every unlisted type, including Long,
     * Boolean and Date, falls back to toString.
     */
    public static String toStringOrDefault(Object value, String defaultValue) {
        if (value == null){
            return defaultValue;
        }
        else if (value instanceof  String) {
            return (String) value;
        }
        else if (value instanceof  Double) {
            return NumberConverter.formatDefaultOrDefault((Double) value, defaultValue);
        }
        else if (value instanceof Integer) {
            return IntegerConverter.integerToString((Integer)value, defaultValue);
        }
        else if ( value instanceof Float) {
            return FloatConverter.formatFloat((Float) value, defaultValue);
        }
        return  value.toString();
    }

    public static boolean endsWithIgnoreCase(String source, String end)
    {
        // Two nulls count as a match and a single null as no match.
        if (source == null || end == null) {
            return (source == null && end == null);
        }
        if (end.length() > source.length()) {
            return (false);
        }
        // Compares the last end.length() characters ignoring case, so ("Report.PDF", ".pdf") is
        // true.
        return source.regionMatches(true, source.length() - end.length(), end, 0, end.length());
    }

    public static boolean startsWithIgnoreCase(String source, String start) {
        if (source == null || start == null) {
            return (source == null && start == null);
        }
        if (start.length() > source.length()) {
            return (false);
        }
        return source.regionMatches(true, 0, start, 0, start.length());
    }

    /**
     * Null and empty are treated as the same value, so (null, "") is true; otherwise case is
     * ignored, so ("Ab", "aB") is true.
     */
    public static boolean equalsIgnoreEmpty(String v1, String v2) {
        boolean empty1 = TextUtils.isEmpty(v1);
        boolean empty2 = TextUtils.isEmpty(v2);
        if ( empty1 != empty2) {
            // If one is empty, but other not then values aren't equal
            return false;
        }
        else if ( empty1 && empty2 ) {
            // If both are empty return true
            return true;
        }
        else if ( !empty1 && !empty2) {
            // If none of them is empty compare them
            return v1.equalsIgnoreCase( v2);
        }
        return  false;
    }

    /**
     * For example, repeat("ab", 3) gives "ababab"; StringBuilder appends a null text as the word
     * null each time.
     */
    public static String repeat(String text, int repeat)
    {
        if( repeat <= 0 ) {
            return "";
        }

        final StringBuilder buf = new StringBuilder();
        for( int i=0; i<repeat; i++ ) {
            buf.append(text);
        }

        return buf.toString();
    }

    /**
     * Null or empty input returns an empty SpannableString rather than parsing. API 24 and later
     * use the flag overload; older versions fall back to the single-argument form.
     */
    public static android.text.Spanned fromHtml( String html ) {
        if (TextUtils.isEmpty(html)) {
            return new SpannableString("");
        }
        android.text.Spanned spanned;
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY is 0, so the combined flags equal compact mode, which
            // separates block elements with single newlines.
            spanned = Html.fromHtml( html ,Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_MODE_LEGACY);
        }
        else {
            spanned = Html.fromHtml(html);
        }

        return spanned;
    }

    public static String htmlToPlainText( String html ) {
        Spanned spanned = fromHtml(html);
        String text = spanned.toString();
        // Newlines are removed, not turned into spaces, so <p>a</p><p>b</p> becomes "ab".
        text = text.replaceAll("\n", "");
        return text;
    }

    /**
     * Strips from both ends each character listed in charsToTrim and keeps inner ones, so
     * ("--a-b--", "-") gives "a-b". If every character matches, the second loop stops at st and
     * the result is empty.
     */
    public static String trimChars(String s, String charsToTrim) {
        int len = s.length();
        int st = 0;
        while (st < len && charsToTrim.indexOf(s.charAt(st)) > -1 ) {
            st++;
        }
        while (len > st && charsToTrim.indexOf(s.charAt(len - 1)) > -1 ) {
            len--;
        }

        return s.substring(st, len);
    }

    /**
     * Returns null when the extra is absent; otherwise returns the value with surrounding
     * whitespace trimmed.
     */
    public static String getTrimmedExtra(Intent intent, String name) {
        String value;
        value = intent.getStringExtra(name);
        if ( value != null ) {
            value = value.trim();
        }
        return value;
    }

}
