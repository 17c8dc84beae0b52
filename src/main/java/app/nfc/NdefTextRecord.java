package app.nfc;

/**
 * Enregistrement texte NFC Forum (RTD_TEXT) : le texte et le code de langue.
 */
public class NdefTextRecord {
    private final String languageCode;
    private final String text;

    public NdefTextRecord(String languageCode, String text) {
        this.languageCode = languageCode;
        this.text = text;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getText() {
        return text;
    }
}
