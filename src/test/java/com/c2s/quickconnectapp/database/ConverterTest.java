/*
 * Checks two Room type converters: a date becomes text that converts back to the same instant, and
 * whose string order follows time order. A missing choice list is stored as null and read back as
 * an empty list, while an empty one is stored as the empty string.
 */
package com.c2s.quickconnectapp.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.core.TestApplication;

import com.c2s.formlib.model.items.ChoiceList;
import com.c2s.quickconnectapp.database.converter.ChoiceListConverter;
import com.c2s.quickconnectapp.database.converter.DateTimeTZConverter;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class ConverterTest {

    @Test
    public void textDatesRoundTripAndSortInTimeOrder() {
        Date d = new Date(1700000000123L);
        String text = DateTimeTZConverter.dateToTimestamp(d);
        assertEquals(d, DateTimeTZConverter.fromTimestamp(text));
        // The second date is 877 ms later (1700000001000 minus 1700000000123), so its text must
        // compare greater, giving a signum of -1.
        assertEquals(-1, Integer.signum(text.compareTo(DateTimeTZConverter.dateToTimestamp(new Date(1700000001000L)))));
        assertNull(DateTimeTZConverter.dateToTimestamp(null));
    }

    @Test
    public void choiceListWithoutDataIsStoredAsNull() {
        assertNull(ChoiceListConverter.ListToString(null));
        assertEquals(0, ChoiceListConverter.stringToList(null).size());
        assertEquals("", ChoiceListConverter.ListToString(new ChoiceList()));
    }
}
