/*
 * Turns exceptions into readable text for logging and holds a few small helpers for number
 * formatting and map keys. getStackTraceString writes the class name and message, then the frames
 * one per line through stackTraceToString, then the printed trace of the direct cause.
 */
package util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/* Helper class for printing stacktraces
* */
public class ErrorUtils {
    public static String getStackTraceString(Throwable ex) {
        if (ex == null) {
            return "";
        }
        String message = "";
        // A null message appears as the text null, for example "IllegalStateException null".
        message += ex.getClass().getSimpleName() + " " + ex.getMessage();
        String errStackTrace = message == null ? "" : message;
        StringBuilder sb = new StringBuilder(errStackTrace);
        sb.append("\r\n");
        sb.append(stackTraceToString(ex.getStackTrace()));
        // Only the direct cause is appended here, but printStackTrace prints that cause's own
        // Caused by chain as well.
        Throwable t = ex.getCause();
        if (t != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            sb.append("\r\n");
            sb.append("Cause : ");
            sb.append(sw.toString());
        }
        return sb.toString();
    }

    /**
     * A null array gives the placeholder text and an empty array an empty string. Frames are
     * joined by \n with no trailing newline, while getStackTraceString separates sections with
     * \r\n.
     */
    public static String stackTraceToString(StackTraceElement[] o) {
        if (o == null) {
            return "StackTrace empty";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < o.length; i++) {
            sb.append(o[i].toString());
            if (i != o.length - 1) {
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * Any failure, such as non-numeric or null text or a bad pattern, returns the input unchanged.
     * In a locale with a dot separator, "3.14159" with "0.00" gives "3.14".
     */
    public static String formatNumberString(String text, String numericFormat) {
        try {
            double d = Double.parseDouble(text);
            DecimalFormat df = new DecimalFormat(numericFormat);

            return df.format(d);
        }
        catch(Exception ignore) {
        }
        return text;
    }


    /**
     * Returns an empty string when there is no exception or no cause; the cause's own message may
     * still be null.
     */
    public static String getCauseMessage(Exception ex) {
        if (ex != null && ex.getCause() != null) {
            return ex.getCause().getMessage();
        }
        else {
            return "";
        }
    }

    /**
     * Keys are lowercased with Locale.ROOT so the result does not depend on the device locale.
     * Keys that differ only by case collide, and only one of their values survives.
     */
    public static HashMap<String,Object> lowercaseKeys(HashMap<String,Object> origMap) {
        if (origMap == null) {
            return null;
        }
        HashMap<String,Object> res = new HashMap<String,Object>();
        for (Map.Entry<String,Object> entry : origMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            res.put(key.toLowerCase(Locale.ROOT), value);
        }

        return res;
    }

}
