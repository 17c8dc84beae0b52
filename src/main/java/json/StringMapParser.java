package json;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.Map;

/**
 * Lit un objet JSON dont les valeurs sont du texte (par exemple les informations de binding).
 */
public final class StringMapParser {

    private StringMapParser() {
    }

    /**
     * @return la map clé → valeur, null si le texte est vide ou n'est pas un objet JSON
     */
    public static Map<String, String> parse(String p_json) {
        if (TextUtils.isEmpty(p_json)) {
            return null;
        }
        try {
            return JsonMapperProvider.getMapper().readValue(p_json, new TypeReference<HashMap<String, String>>() {
            });
        } catch (JsonProcessingException e) {
            return null;
        }
    }
}
