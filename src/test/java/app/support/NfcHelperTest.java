/*
 * Checks that reading an NDEF intent joins the texts of its text records with a separator and
 * skips other record types. It also checks that an intent without NDEF messages gives an empty
 * string. Text records encoded in both UTF-8 and UTF-16 are read.
 */
package app.support;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Text records of an NFC tag, as the scanner reads them. (Waits for the whole tree to build.) */
@RunWith(RobolectricTestRunner.class)
public class NfcHelperTest {

    /**
     * The status byte sets bit 7 to mark UTF-16 and holds the language code length in its low
     * bits, followed by the code and then the text; Java's UTF_16 encoding writes a byte order
     * mark first.
     */
    private static NdefRecord utf16Text(String lang, String text) {
        byte[] l = lang.getBytes(StandardCharsets.US_ASCII);
        byte[] t = text.getBytes(StandardCharsets.UTF_16);
        byte[] payload = new byte[1 + l.length + t.length];
        payload[0] = (byte) (0x80 | l.length);
        System.arraycopy(l, 0, payload, 1, l.length);
        System.arraycopy(t, 0, payload, 1 + l.length, t.length);
        return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payload);
    }

    @Test
    public void textRecordsAreJoinedWithTheSeparatorAndOtherRecordsSkipped() {
        NfcHelper nfc = new NfcHelper(Robolectric.buildActivity(Activity.class).create().get());
        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("fr", "PUMP"),
                NdefRecord.createUri("https://example.test/x"), utf16Text("en", "01"));
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {message});

        assertEquals("PUMP-01", nfc.readNdefText(tag, "-"));
        // A null separator joins the texts with nothing between them.
        assertEquals("PUMP01", nfc.readNdefText(tag, null));
        // An intent that carries no NDEF messages gives an empty string rather than null.
        assertEquals("", nfc.readNdefText(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED), "-"));
    }
}
