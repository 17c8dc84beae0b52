/*
 * Wraps a Date as a form value and implements the date operations of form expressions.
 * invokeStatic builds dates (now, epoch, from parts, parsed) and compares two dates, while invoke
 * reads fields from the held date, shifts, formats or copies it by numeric method id. Calendar
 * arithmetic runs in the device's default time zone, and a null date ranks below every other date
 * in all comparisons. The utc flag is only a marker: nowUtc and method 27 set it and method 10
 * reads it back, and it never changes the stored instant.
 */
package app.form.value;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import util.DateUtils;

public class DateValue extends TypedValue2<Date> {

    /**
     * Date of zero milliseconds, returned as the fallback when parsing fails or a shift argument
     * is not an IntValue.
     */
    public static DateValue EPOCH = new DateValue(0L);

    /**
     * Set on the values made by utcNow and toUtcDatetime; isUtcTime reports it.
     */
    private boolean utc;

    /**
     * Takes whole seconds since the epoch and scales them to milliseconds, so 90 becomes 90,000
     * ms; any negative count leaves the date null instead of giving a date before 1970.
     */
    public DateValue(long seconds) {
        if(seconds >= 0) {
            value = new Date(seconds*1000L);
        } else {
            value = null;
        }
    }

    public DateValue(Date date) {
        value = date;
    }

    public static DateValue now() {
        Date date = new Date();
        return new DateValue(date);
    }

    /**
     * A Date holds an instant, so the UTC calendar yields the same moment as new Date(); only the
     * utc flag differs from now().
     */
    public static DateValue nowUtc() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Date date = calendar.getTime();
        return asUtc(date);
    }

    private static DateValue asUtc(Date date) {
        DateValue result = new DateValue(date);
        result.utc = true;
        return result;
    }

    /**
     * Returns a separate Date for the same instant, so changing the copy does not touch this
     * value.
     */
    private Date copyDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this.value);
        return calendar.getTime();
    }

    /**
     * The calendar's zone does not alter the instant: the result has the same milliseconds as
     * value, and only asUtc marks it as UTC.
     */
    private Date toUtcDate() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(this.value);
        Date utcDate = calendar.getTime();
        return utcDate;
    }

    /**
     * Ids 2 and 4 both return the current time without the utc flag, id 1 returns the shared EPOCH
     * object, and unknown ids return null.
     */
    static public Value invokeStatic(final int methodId, List<Value> parameters) {
        switch (methodId) {
            case 2:
                return DateValue.now();
            case 3:
                return DateValue.nowUtc();
            case 4:
                return new DateValue(new Date());
            case 1:
                return DateValue.EPOCH;
            case 28:
                return buildDate(parameters);
            case 23:
                return new IntValue(compareDates(parameters));
            case 24:
                return parseDate(parameters);
            default:
                return null;
        }
    }

    // Parses the first argument to a date; an optional second argument is the pattern to parse with
    private static DateValue parseDate(List<Value> arguments) {
        // A non-string first argument gives EPOCH. So does any exception, including the failed
        // cast of a second argument that is not a StringValue.
        if (arguments.get(0) instanceof StringValue) {
            StringValue parameter = (StringValue) arguments.get(0);
            try {
                if(arguments.size() > 1) {
                    StringValue v2 = (StringValue)arguments.get(1);
                    if(v2 != null && v2.value != null) {
                        // Milliseconds are truncated to whole seconds for the constructor, so
                        // 1,500 ms becomes 1 s and the date holds 1,000 ms; a negative result
                        // gives a null date.
                        long millis = DateUtils.parseToMillis((String) parameter.value, (String) v2.value);
                        return new DateValue(millis/1000L);
                    }
                }
                // Without a usable pattern, the one-argument DateUtils parser is used.
                return new DateValue(DateUtils.parseDate((String) parameter.value));
            } catch (Exception e) {
                return DateValue.EPOCH;
            }
        } else {
            return DateValue.EPOCH;
        }
    }

    /**
     * Calendar addition in the default zone carries into the month and year, so January 31 plus 1
     * day is February 1; negative counts go backwards.
     */
    private Date addDays(IntValue v) {
        int count = v.value;
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.value);
        cal.add(Calendar.DAY_OF_MONTH, count);
        Date newDate = cal.getTime();
        return newDate;
    }

    private Date addHours(IntValue v) {
        int count = v.value;
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.value);
        cal.add(Calendar.HOUR, count);
        Date newDate = cal.getTime();
        return newDate;
    }

    /**
     * Plain millisecond arithmetic with no calendar, so no daylight-saving or field rules apply;
     * the int count is widened to long before adding.
     */
    private Date addMillis(IntValue v) {
        Date ret = new Date(this.value.getTime() + (long)v.value);
        return ret;
    }

    private Date addMinutes(IntValue v) {
        int count = v.value;
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.value);
        cal.add(Calendar.MINUTE, count);
        Date newDate = cal.getTime();
        return newDate;
    }

    /**
     * Calendar clamps the day to the target month's length, so January 31 plus 1 month gives the
     * last day of February.
     */
    private Date addMonths(IntValue v) {
        int count = v.value;
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.value);
        cal.add(Calendar.MONTH, count);
        Date newDate = cal.getTime();
        return newDate;
    }

    private Date addSeconds(IntValue v) {
        int count = v.value;
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.value);
        cal.add(Calendar.SECOND, count);
        Date newDate = cal.getTime();
        return newDate;
    }

    /**
     * A null date gives null. Only a single StringValue argument is used as a pattern; any other
     * argument list falls back to Date.toString(). A pattern that SimpleDateFormat rejects throws
     * IllegalArgumentException, which is not caught here.
     */
    private String format2(List<Value> arguments) {
        if (value == null) {
            return null;
        }
        if (arguments.size() == 1 && (arguments.get(0) instanceof StringValue)) {
            StringValue pattern = (StringValue) arguments.get(0);
            String patternString = pattern.value;
            if (patternString.startsWith("%%")) {
                // patterns starting with "%%" are resolved through DateUtils
                return formatPattern(patternString);
            }
            SimpleDateFormat fmt = new SimpleDateFormat((String) pattern.getValue());
            String resultString = fmt.format(this.value);
            return resultString;
        }
        return value.toString();
    }

    private String formatPattern(String pattern) {
        // Drops the two-character "%%" prefix and lets DateUtils map the rest to a concrete
        // pattern; a null or empty mapping returns null instead of formatting.
        String pattern2 = pattern.substring(2);
        pattern2 = DateUtils.localizedPattern(pattern2);
        if(!TextUtils.isEmpty(pattern2)) {
            SimpleDateFormat fmt = new SimpleDateFormat(pattern2, Locale.getDefault());
            String result = fmt.format(this.value);
            return result;
        }
        return null;
    }

    private boolean isUtcTime() {
        return this.utc;
    }

    /**
     * Gives the same number as value.getTime(), because the calendar round trip does not change
     * the instant.
     */
    private long toMillis() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.value);
        long time = cal.getTimeInMillis();
        return time;
    }

    /**
     * The four ordering methods share one rule: a non-date operand gives false, and
     * compareNullable ranks a null date below any date.
     */
    @Override
    public Value greaterOrEqual(final Value other) {
        if (other instanceof DateValue) {
            DateValue otherDate = (DateValue) other;
            return new BooleanValue(compareNullable(this.value, otherDate.value) >= 0);
        } else { // wrong type
            return new BooleanValue(false);
        }
    }

    @Override
    public Value greaterThan(final Value other) {
        if (other instanceof DateValue) {
            DateValue otherDate = (DateValue) other;
            return new BooleanValue(compareNullable(this.value, otherDate.value) > 0);
        } else { // wrong type
            return new BooleanValue(false);
        }
    }

    @Override
    public boolean equalTo(final Value other) {
        // Dates of the same type:
        if (other instanceof DateValue) {
            // Two DateValues that both hold null dates are equal; Value.NULL is not a DateValue
            // and so never equals a date.
            DateValue otherDate = (DateValue)other;
            return compareNullable(this.value, otherDate.value) == 0;
        }

        return false;
    }

    // a null-date is always the smallest date
    private static int compareNullable(Date a, Date b) {
        // Examples: (null, d) gives -1, (d, null) gives 1 and (null, null) gives 0; two real dates
        // use Date.compareTo.
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareTo(b);
    }


    @Override
    public boolean isNull() {
        return this.value == null;
    }

    @Override
    public Value lessOrEqual(final Value other) {
        if (other instanceof DateValue) {
            DateValue otherDate = (DateValue) other;
            return new BooleanValue(compareNullable(this.value, otherDate.value) <= 0);
        } else { // wrong type
            return new BooleanValue(false);
        }
    }

    @Override
    public Value lessThan(final Value other) {
        if (other instanceof DateValue) {
            DateValue otherDate = (DateValue) other;
            return new BooleanValue(compareNullable(this.value, otherDate.value) < 0);
        } else { // wrong type
            return new BooleanValue(false);
        }
    }

    public Value invoke(int methodId, List<Value> parameters) {

        // A null date returns Value.NULL for every id except 26, where format2 yields null and a
        // StringValue holding null is returned.
        Calendar calendar = Calendar.getInstance();
        if (value != null) {
            calendar.setTime(value);
        } else if (methodId != 26) {
            return Value.NULL;
        }

        switch (methodId) {
            case 5: {
                // The date part: midnight of the same day in the default zone.
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                return new DateValue(calendar.getTime());
            }
            case 6:
                return new IntValue(calendar.get(Calendar.DAY_OF_MONTH));
            case 7:
                // Calendar numbers Sunday 1 through Saturday 7. Subtracting 1 gives Monday 1
                // through Saturday 6 and Sunday 0, and that 0 is moved to 7, so Sunday is reported
                // as 7.
                int dow = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                dow = dow == 0 ? 7 : dow;
                return new IntValue(dow);
            case 8:
                return new IntValue(calendar.get(Calendar.DAY_OF_YEAR));
            case 9:
                return new IntValue(calendar.get(Calendar.HOUR_OF_DAY));
            case 10:
                return new BooleanValue(isUtcTime());
            case 11:
                return new IntValue(calendar.get(Calendar.MILLISECOND));
            case 12:
                return new IntValue(calendar.get(Calendar.MINUTE));
            case 13:
                // Calendar months start at 0, so January is reported as 1.
                return new IntValue(calendar.get(Calendar.MONTH) + 1);
            case 14:
                return new IntValue(calendar.get(Calendar.SECOND));
            case 15:
                return new LongValue(millisOfDay());
            case 16:
                return new IntValue(calendar.get(Calendar.YEAR));
            case 26:
                return new StringValue(format2(parameters));

            // Ids 17 to 22 shift the date by the IntValue in the first argument and return a new
            // date; any other argument type gives EPOCH, not null.
            case 17:
                if(parameters.get(0) instanceof IntValue) {

                    return new DateValue(this.addDays((IntValue)parameters.get(0)));

                } else {
                    return DateValue.EPOCH;
                }
            case 18:
                if(parameters.get(0) instanceof IntValue) {

                    return new DateValue(this.addHours((IntValue)parameters.get(0)));

                } else {
                    return DateValue.EPOCH;
                }
            case 19:
                if(parameters.get(0) instanceof IntValue) {

                    return new DateValue(this.addMillis((IntValue)parameters.get(0)));

                } else {
                    return DateValue.EPOCH;
                }
            case 20:
                if(parameters.get(0) instanceof IntValue) {

                    return new DateValue(this.addMinutes((IntValue)parameters.get(0)));

                } else {
                    return DateValue.EPOCH;
                }
            case 21:
                if(parameters.get(0) instanceof IntValue) {

                    return new DateValue(this.addMonths((IntValue)parameters.get(0)));

                } else {
                    return DateValue.EPOCH;
                }
            case 22:
                if(parameters.get(0) instanceof IntValue) {

                    return new DateValue(this.addSeconds((IntValue)parameters.get(0)));

                } else {
                    return DateValue.EPOCH;
                }
            case 29:
                return new LongValue(toMillis());
            case 25:
                // Ids 25 and 27 both return new objects for the same instant; 27 also sets the utc
                // flag that id 10 reports.
                return new DateValue(copyDate());
            case 27:
                return asUtc(toUtcDate());

        }

        // Unknown ids return null, unlike the Value.NULL returned for a null date.
        return null;
    }

    /**
     * Milliseconds since local midnight in the default zone; 13:30:00.250 gives 13 × 3,600,000 +
     * 30 × 60,000 + 250 = 48,600,250.
     */
    private long millisOfDay() {
        Calendar cal = Calendar.getInstance();
        long milliSeconds= this.value.getTime();
        cal.setTime(this.value);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        milliSeconds -= cal.getTimeInMillis();
        return milliSeconds;
    }


    /**
     * Arguments that are not DateValues count as null dates and rank lowest, as in
     * compareNullable: (null, date) gives -1 and two nulls give 0. Both arguments must be present,
     * because index 1 is always read.
     */
    private static int compareDates(List<Value> arguments) {
        Value operant1 = arguments.get(0);
        DateValue date1 = null;
        if (operant1 instanceof DateValue) {
            date1 = (DateValue) operant1;
        }
        Value operant2 = arguments.get(1);
        DateValue date2 = null;
        if (operant2 instanceof DateValue) {
            date2 = (DateValue) operant2;
        }

        // a null-date is always the smallest date
        if (date1 == null || date1.value == null) {
            if (date2 == null || date2.value == null) {
                return 0;
            }
            return -1;
        }
        if (date2 == null || date2.value == null) {
            return 1;
        }
        return date1.value.compareTo(date2.value);
    }

    /**
     * Builds a local date from year, month and day plus an optional hour, minute and second, each
     * of which defaults to 0 when absent. The year must be 1970 to 39999, the month 1 to 12, the
     * day 1 to 31, the hour 0 to 24, and the minute and second 0 to 59. Any value out of range, or
     * a required part that converts to Value.NULL, returns Value.NULL.
     */
    private static Value buildDate(List<Value> arguments) {
        Value yearValue = IntValue.fromValue(arguments.get(0)); // Year
        Value monthValue = IntValue.fromValue(arguments.get(1)); // Month
        Value dayValue = IntValue.fromValue(arguments.get(2)); // Day
        Value hourValue = arguments.size() > 3 ? IntValue.fromValue(arguments.get(3)) : Value.NULL; // Hour
        Value minuteValue = arguments.size() > 4 ? IntValue.fromValue(arguments.get(4)) : Value.NULL; // Minute
        Value secondValue = arguments.size() > 5 ? IntValue.fromValue(arguments.get(5)) : Value.NULL; // Second

        int Year = 0;
        int Month = 0;
        int Day = 0;
        int Hour = 0;
        int Minute = 0;
        int Second = 0;

        // The casts rely on IntValue.fromValue returning an IntValue whenever its result is not
        // Value.NULL.
        if (yearValue != Value.NULL && monthValue != Value.NULL && dayValue != Value.NULL) { // Year, Month, Day are always needed.
            Year = ((IntValue) yearValue).value;
            if (Year < 1970 || Year > 39999) {
                return Value.NULL;
            }
            Month = ((IntValue) monthValue).value;
            if (Month < 1 || Month > 12) {
                return Value.NULL;
            }
            Day = ((IntValue) dayValue).value;
            // The day is not checked against the month, and the lenient default Calendar rolls it
            // over, so February 31 becomes a day in March.
            if (Day < 1 || Day > 31) {
                return Value.NULL;
            }
            Hour = hourValue == Value.NULL ? Hour : ((IntValue) hourValue).value;
            // Hour 24 passes this check, and the lenient Calendar turns it into midnight of the
            // next day.
            if (Hour < 0 || Hour > 24) {
                return Value.NULL;
            }
            Minute = minuteValue == Value.NULL ? Minute : ((IntValue) minuteValue).value;
            if (Minute < 0 || Minute > 59) {
                return Value.NULL;
            }
            Second = secondValue == Value.NULL ? Second : ((IntValue) secondValue).value;
            if (Second < 0 || Second > 59) {
                return Value.NULL;
            }
        }
        else {
            return Value.NULL;
        }
        Calendar calendar = Calendar.getInstance();
        // clear() resets every field, milliseconds included, so the result falls exactly on the
        // given second rather than carrying the current time's milliseconds.
        calendar.clear();
        // The month is reduced by 1 because Calendar months start at 0.
        calendar.set(Year, Month - 1, Day, Hour, Minute, Second);
        DateValue date = new DateValue(calendar.getTime());
        return date;
    }

}
