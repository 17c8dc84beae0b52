/*
 * Copies Android string resource ids from R.string into public static final int fields, so callers
 * read them through this one class, which has no methods or state.
 */
package app.core;

/**
 * Identifiants des chaînes utilisées par les utilitaires (durées, booléens, transferts)
 */
public final class ResourceIds
{
    /**
     * Plural unit names, from seconds up to years; each has a singular counterpart further down.
     */
    public static final int seconds = R.string.seconds;
    public static final int minutes = R.string.minutes;
    public static final int hours = R.string.hours;
    public static final int days = R.string.days;
    public static final int months = R.string.months;
    public static final int years = R.string.years;
    public static final int second = R.string.second;
    public static final int minute = R.string.minute;
    public static final int hour = R.string.hour;
    public static final int day = R.string.day;
    public static final int month = R.string.month;
    public static final int year = R.string.year;
    /**
     * Only this boolean pair is named in upper case.
     */
    public static final int LOCALIZED_TRUE = R.string.localized_true;
    public static final int LOCALIZED_FALSE = R.string.localized_false;
    public static final int notificationTitle = R.string.notification_title;
    public static final int notificationText = R.string.notification_text;
    public static final int error_file_creation = R.string.error_file_creation;
}
