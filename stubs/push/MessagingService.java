package push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the push library's messaging service base class (Firebase Cloud Messaging is not on the
 * class path): a message arrives as a start of the app's service, whose extras are the message's data,
 * handed to onMessageReceived.
 */
public abstract class MessagingService extends Service {

    public abstract void onMessageReceived(Map<String, String> data);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Map<String, String> data = new HashMap<>();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                data.put(key, extras.getString(key));
            }
        }
        onMessageReceived(data);
        return START_NOT_STICKY;
    }
}
