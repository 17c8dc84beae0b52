package json;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates of the JSON documents and of the database: ISO-8601 with milliseconds and offset, written
 * in UTC as util.DateUtils.formatIsoUtc writes them (e.g. 2020-01-31T09:00:00.000+0000).
 */
public class DateTimeUtils {

    private static final String WRITE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final String[] READ_PATTERNS = {
            WRITE_PATTERN, "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss"};

    /** @return null for a null date */
    public static String format(Date date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(WRITE_PATTERN, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    /** @return null for an empty or unreadable text; without an offset the time is local */
    public static Date parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        for (String pattern : READ_PATTERNS) {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
            sdf.setLenient(false);
            try {
                return sdf.parse(text);
            } catch (ParseException e) {
                // next pattern
            }
        }
        return null;
    }
}
