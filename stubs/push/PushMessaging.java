package push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the push messaging service (Firebase Cloud Messaging is not on the class path):
 * hands out one device token per installation, as the service's token call does.
 */
public final class PushMessaging {

    private PushMessaging() {
    }

    public static String getToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = "device-" + UUID.randomUUID();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
