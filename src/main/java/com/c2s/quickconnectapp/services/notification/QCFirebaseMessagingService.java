/*
 * Handles push messages on the device. initialize and onNewToken send the push token, together
 * with the signed-in user's key, to the web API. onMessageReceived stores each readable payload,
 * and any inbox id it names, in the preference store, then posts a notification that opens
 * MainActivity. Every message uses the same notification id, so a new one replaces the one on
 * screen, and refreshNotifications removes it.
 */
package com.c2s.quickconnectapp.services.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.c2s.quickconnectapp.activities.MainActivity;
import com.c2s.quickconnectapp.api.QuickConnectWebAPIController;
import com.c2s.quickconnectapp.api.notificationhub.RegisterNotificationHubRequest;

import org.json.JSONObject;

import java.util.Map;

import app.core.BaseApplication;
import app.core.DrawableResIds;
import app.crashlog.CrashLogger;
import app.notification.NotificationPayload;
import app.preferences.PreferenceStore;
import push.MessagingService;
import push.PushMessaging;

/**
 * Receives the push messages: registers the device token with the server, and turns each message
 * into a notification and the pending inbox items.
 */
public class QCFirebaseMessagingService extends MessagingService {

    private static final String TAG = CrashLogger.classTag(QCFirebaseMessagingService.class);
    /**
     * Used both to create the channel and to build the notification; on Android 8 and later the
     * two must match for the notification to appear.
     */
    private static final String CHANNEL_ID = "channel_push";
    /**
     * One fixed id means messages replace each other instead of stacking, and refreshNotifications
     * can cancel the notification by this id.
     */
    private static final int NOTIFICATION_ID = 2;

    /**
     * Registers the device token when no registration is stored and a user is signed in.
     */
    public static void initialize(Context context) {
        // Returns early when no user key is set or a registration id is already stored; an empty
        // string counts as missing in both checks.
        if (TextUtils.isEmpty(BaseApplication.getAppKey()) || !TextUtils.isEmpty(PreferenceStore.getRegistrationId(context))) {
            return;
        }
        register(PushMessaging.getToken(context));
    }

    /**
     * The notification is shown until the user has seen the main screen.
     */
    public static void refreshNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
    }

    private static void register(String token) {
        RegisterNotificationHubRequest request = new RegisterNotificationHubRequest();
        request.mobileToken = token;
        request.userUPN = BaseApplication.getAppKey();
        QuickConnectWebAPIController.getInstance().registerNotification(request);
    }

    public void onNewToken(String token) {
        // A refreshed token is sent whenever a user key exists, even if a registration id is
        // stored, unlike in initialize.
        if (!TextUtils.isEmpty(BaseApplication.getAppKey())) {
            register(token);
        }
    }

    /**
     * Keeps the payload for the main screen, the inbox id it names, and shows the notification.
     */
    public void onMessageReceived(Map<String, String> data) {
        // The data map is turned into one JSON string, so the same text is parsed into a payload
        // and also kept as is. A null payload drops the message: nothing is stored and nothing is
        // shown.
        String serialized = new JSONObject(data).toString();
        NotificationPayload payload = NotificationPayload.deserialize(serialized);
        if (payload == null) {
            return;
        }
        PreferenceStore.setNotificationToShow(this, serialized);
        String inboxId = null;
        // params is itself JSON text. optString returns an empty string when inboxId is absent. A
        // parse error is logged and leaves inboxId null, and the notification is still shown.
        if (!TextUtils.isEmpty(payload.params)) {
            try {
                inboxId = new JSONObject(payload.params).optString("inboxId");
                if (!TextUtils.isEmpty(inboxId)) {
                    PreferenceStore.addInboxIdFromNotification(this, inboxId);
                }
            } catch (Exception e) {
                CrashLogger.getInstance().logDebug(TAG, "Params de notification illisibles: " + e.getMessage());
            }
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android 8. Creating a channel that already exists changes
            // nothing, so this can run on every message.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, the single pending intent carries the
        // latest message's type and inbox id. FLAG_IMMUTABLE is required for pending intents from
        // Android 12.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(payload.title)
                .setContentText(payload.alert)
                .setSmallIcon(DrawableResIds.drawableResId)
                .setNumber(payload.numberOfNotification)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class)
                        .putExtra("key_execute_action", payload.type).putExtra("key_params_action", inboxId),
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, so nothing can bind to this service.
        return null;
    }
}
