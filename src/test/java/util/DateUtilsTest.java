/*
 * Checks under Robolectric how DateUtils writes and reads ISO dates, steps a date by a period spec
 * such as "1m" or "-2w", writes a duration in unit words, and maps the "t" pattern to a
 * twelve-hour clock.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.core.TestApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class DateUtilsTest {

    @Test
    public void isoDateRoundTripsThroughFormatAndParse() {
        Date date = new Date(1700000000000L);
        // The UTC form writes milliseconds and a +0000 offset.
        assertEquals("2023-11-14T22:13:20.000+0000", DateUtils.formatIsoUtc(date));
        // Parsing takes both the local-offset form and the UTC form back to the same instant.
        assertEquals(date, DateUtils.parseIsoOrLocalDate(DateUtils.formatIsoLocal(date)));
        assertEquals(date, DateUtils.parseIsoOrLocalDate(DateUtils.formatIsoUtc(date)));
        assertNull(DateUtils.parseIsoOrLocalDate(""));
    }

    @Test
    public void addPeriodStepsUnitsAndRejectsUnknownSpecs() {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        // clear() zeroes every field, so the set date falls at midnight with no leftover
        // milliseconds.
        cal.clear();
        cal.set(2024, Calendar.JANUARY, 31);
        Calendar result = Calendar.getInstance();
        result.setTime(DateUtils.addPeriod(cal.getTime(), "1m"));
        assertEquals(Calendar.FEBRUARY, result.get(Calendar.MONTH));
        // Jan 31 plus one month gives Feb 29, the last day of February in the leap year 2024, not
        // a date in March.
        assertEquals(29, result.get(Calendar.DAY_OF_MONTH));
        result.setTime(DateUtils.addPeriod(cal.getTime(), "-2w"));
        // "-2w" steps 14 days back: 31 − 14 = 17 January.
        assertEquals(17, result.get(Calendar.DAY_OF_MONTH));
        // "h" is not a unit the spec accepts, so the result is null.
        assertNull(DateUtils.addPeriod(cal.getTime(), "3h"));
    }

    @Test
    public void durationIsWrittenWithTheAppsUnitLabels() {
        // 90061000 ms = 86400000 + 3600000 + 60000 + 1000, so one of each unit; every unit is
        // followed by a space, the last one included.
        assertEquals("1 day 1 hour 1 minute 1 second ", DateUtils.formatDurationLocalized(90061000L));
        // The sign stays on the single unit and the plural label is used: −120000 ms is −2
        // minutes.
        assertEquals("-2 minutes ", DateUtils.formatDurationLocalized(-120000L));
    }

    @Test
    public void twelveHourTimesShowTheHourOnTheTwelveHourClock() {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(2024, Calendar.JANUARY, 5, 14, 30);
        // 14:30 in Locale.US comes out as the zero-padded twelve-hour hour with an AM/PM marker.
        assertEquals("02:30 PM", new SimpleDateFormat(DateUtils.localizedPattern("t"), Locale.US).format(cal.getTime()));
    }
}
