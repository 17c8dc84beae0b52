package resources;

import com.c2s.quickconnect.R;

/**
 * Identifiant de l'écran des paramètres (xml).
 */
public final class FieldSettings {
    public static final int settings = R.xml.settings;
}
