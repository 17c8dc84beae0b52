/*
 * Checks under Robolectric, with the test application, how the util converters turn text and
 * numbers into booleans, integers, doubles and longs, and what they give back when the input
 * cannot be read.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.core.TestApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class ConvertersTest {

    @Test
    public void booleansReadLocalizedWordsLiteralsAndNumbers() {
        assertTrue(BooleanConverter.parseBoolean("YES", false));
        assertFalse(BooleanConverter.parseBoolean("no", true));
        // Numeric text is read as a number: "2" (nonzero) gives true and "0.0" gives false,
        // whatever the default.
        assertTrue(BooleanConverter.parseBoolean("2", false));
        assertFalse(BooleanConverter.parseBoolean("0.0", true));
        // A word that is neither a yes/no word nor a number gives back the default, here true.
        assertTrue(BooleanConverter.parseBoolean("abc", true));
        // The OrNull form gives null for "2", even though parseBoolean reads the same text as
        // true.
        assertNull(BooleanConverter.parseBooleanOrNull("2"));
        assertEquals("yes", BooleanConverter.localizedBoolean(true));
        assertFalse(BooleanConverter.toBoolean(0.4f, true));
        assertTrue(BooleanConverter.toBoolean(0.4d, false));
    }

    @Test
    public void numbersParseOrFallBackToTheDefault() {
        // Surrounding spaces are trimmed before parsing, so " 42 " gives 42.
        assertEquals(Integer.valueOf(42), IntegerConverter.parseIntegerOrDefault(" 42 ", 0));
        // "1.5" is not an integer, so the default -1 comes back.
        assertEquals(Integer.valueOf(-1), IntegerConverter.parseIntegerOrDefault("1.5", -1));
        // The double 2.9 is truncated, not rounded, to 2.
        assertEquals(Integer.valueOf(2), IntegerConverter.toInteger(2.9d, null));
        // A comma works as the decimal separator, so "1,5" gives 1.5.
        assertEquals(1.5d, NumberConverter.parseDouble("1,5"), 0);
        // A lone sign is not a number and gives null.
        assertNull(NumberConverter.parseDouble("-"));
        // A leading zero makes the text octal, so "010" gives 8.
        assertEquals(8L, LongConverter.toLong("010", 0));
    }

    @Test
    public void aLongIsConvertedToItsOwnValue() {
        // 5000000000 is beyond the int range, so this checks that the value is not narrowed
        // through int.
        assertEquals(5000000000L, LongConverter.toLong(5000000000L, 0L));
    }
}
