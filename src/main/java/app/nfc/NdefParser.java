package app.nfc;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lit les enregistrements texte (TNF_WELL_KNOWN, RTD_TEXT) d'un message NDEF ; les autres
 * enregistrements sont ignorés.
 */
public final class NdefParser {

    private NdefParser() {
    }

    public static List<NdefTextRecord> parse(NdefMessage message) {
        List<NdefTextRecord> records = new ArrayList<>();
        if (message == null)
            return records;
        for (NdefRecord record : message.getRecords()) {
            NdefTextRecord text = parseText(record);
            if (text != null)
                records.add(text);
        }
        return records;
    }

    /**
     * Octet d'état : bit 7 = UTF-16, bits 0 à 5 = longueur du code de langue qui suit ; le texte
     * occupe le reste de la charge utile.
     */
    private static NdefTextRecord parseText(NdefRecord record) {
        if (record.getTnf() != NdefRecord.TNF_WELL_KNOWN || !Arrays.equals(record.getType(), NdefRecord.RTD_TEXT))
            return null;
        byte[] payload = record.getPayload();
        if (payload == null || payload.length == 0)
            return null;
        int status = payload[0] & 0xFF;
        int languageLength = status & 0x3F;
        if (1 + languageLength > payload.length)
            return null;
        Charset charset = (status & 0x80) == 0 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16;
        String language = new String(payload, 1, languageLength, StandardCharsets.US_ASCII);
        String text = new String(payload, 1 + languageLength, payload.length - 1 - languageLength, charset);
        return new NdefTextRecord(language, text);
    }
}
