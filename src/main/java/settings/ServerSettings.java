package settings;

import android.text.TextUtils;

import app.core.BaseApplication;
import app.preferences.PreferenceStore;

/**
 * Addresses of the server and of the geocoder, read from the settings.
 */
public final class ServerSettings {

    private ServerSettings() {
    }

    /**
     * Base of the main Retrofit client: the stored server URL ending in "/", or "" when none is
     * stored.
     */
    public static String getBaseUrl() {
        String url = BaseApplication.getInstance() == null ? "" : PreferenceStore.getUrlWs(BaseApplication.getInstance());
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Geocoder base ending in "/" (address search under "/search", reverse lookup under
     * "reverse"); set by the system property qc.geocoding.url, by default the replacement server (qc.server.url).
     */
    public static String getGeocodingUrl() {
        String url = System.getProperty("qc.geocoding.url", System.getProperty("qc.server.url", "http://localhost:8780/"));
        return url.endsWith("/") ? url : url + "/";
    }
}
