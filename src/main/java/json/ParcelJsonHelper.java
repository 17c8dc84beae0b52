package json;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;

/**
 * Relit une valeur écrite en JSON dans un Parcel : objet → map, tableau → liste, texte → String.
 */
public final class ParcelJsonHelper {

    private ParcelJsonHelper() {
    }

    /**
     * @return la valeur lue, null si le texte est vide ou n'est pas du JSON
     */
    public static Object parse(String p_json) {
        if (TextUtils.isEmpty(p_json)) {
            return null;
        }
        try {
            return JsonMapperProvider.getMapper().readValue(p_json, Object.class);
        } catch (JsonProcessingException e) {
            return null;
        }
    }
}
