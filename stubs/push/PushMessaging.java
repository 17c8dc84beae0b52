package push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.UUID;

/**
 * Stand-in for the push messaging service (Firebase Cloud Messaging is not on the class path):
 * hands out one device token per installation, as the service's token call does, and delivers a message
 * to the app's messaging service, as the library does on a message from the server.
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

    /**
     * Delivers a message, a JSON object whose members are its data, as a start of the messaging service
     * the app's manifest declares.
     */
    public static void deliver(Context context, String json) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        ResolveInfo service = context.getPackageManager().resolveService(message, 0);
        try {
            JSONObject data = new JSONObject(json);
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                message.putExtra(key, data.get(key).toString());
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("a message is a JSON object: " + e.getMessage());
        }
        context.startService(message.setClassName(context, service.serviceInfo.name));
    }
}
