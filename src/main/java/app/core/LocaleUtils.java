package app.core;

import java.util.Locale;

/**
 * Utilitaires de langue
 */
public class LocaleUtils
{
    /**
     * @return Code de langue de l'application sous forme <i>String</i>
     */
    public static String getLanguageCode()
    {
        // Keeps the first two characters, so "fr_CA" gives "fr". A locale string shorter than two
        // characters throws.
        return Locale.getDefault().toString().substring(0, 2).toLowerCase();
    }
}
