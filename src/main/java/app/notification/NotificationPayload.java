package app.notification;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import json.JsonMapperProvider;

import java.io.IOException;

import app.crashlog.CrashLogger;

/**
 * Désérialisation du JSON reçu pour les notifications
 */
@SuppressWarnings({"unused","WeakerAccess"})
public class NotificationPayload {
    private static String TAG = CrashLogger.classTag(NotificationPayload.class);

    /**
     * Message à afficher lors de la notification
     */
    @JsonProperty("alert")
    public String alert;
    /**
     * Titre de la notification
     */
    @JsonProperty("title")
    public String title;
    /**
     * Nombre de notifications envoyées
     */
    @JsonProperty("numberOfNotification")
    public int numberOfNotification = 1;
    /**
     * Type de notification
     */
    @JsonProperty("type")
    public int type;
    /**
     * JSON des paramètres envoyés avec la notification
     */
    @JsonProperty("params")
    public String params;

    /**
     * Désérialisation du JSON
     *
     * @param serialized Payload des params
     * @return NotificationPayload ou null
     */
    public static NotificationPayload deserialize(String serialized) {
        // Null or empty input skips parsing and returns null, the same result as a parse failure.
        if (!TextUtils.isEmpty(serialized)) {
            ObjectMapper mapper = JsonMapperProvider.getMapper();
            try {
                // Fields absent from the JSON keep their Java defaults, so numberOfNotification
                // stays 1 when missing.
                return mapper.readValue(serialized, NotificationPayload.class);
            } catch (IOException e) {
                // Malformed JSON is only logged at debug level and null is returned, so callers
                // must check for null.
                CrashLogger.getInstance().logDebug(TAG, "Error get notification from serialized: " + e.getMessage());
            }
        }
        return null;
    }
}
