package json;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

/**
 * Lecture des paramètres distants : un objet JSON de clés et de valeurs texte.
 */
public final class SettingsParser {

    private SettingsParser() {
    }

    /**
     * @return les paramètres, null si le texte n'est pas un objet JSON de textes
     */
    public static Map<String, String> parse(String p_settings) {
        try {
            return JsonMapperProvider.getMapper().readValue(p_settings, new TypeReference<Map<String, String>>() {
            });
        } catch (Exception e) {
            return null;
        }
    }
}
