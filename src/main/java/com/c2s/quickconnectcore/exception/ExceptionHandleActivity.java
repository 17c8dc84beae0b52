/*
 * Shows a message from the intent in a padded full-screen text view and logs it as an error; start
 * builds the intent and adds the new-task flag when the caller is not an activity.
 */
package com.c2s.quickconnectcore.exception;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import android.util.Log;

/**
 * Shows an error that stops the application (configuration or start-up) to the person.
 */
public class ExceptionHandleActivity extends Activity {

    public static final String EXTRA_MESSAGE = "exception_message";

    public static void start(Context context, String message) {
        Intent intent = new Intent(context, ExceptionHandleActivity.class);
        intent.putExtra(EXTRA_MESSAGE, message);
        // Outside an activity, such as from the application or a service, startActivity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void b(Activity activity, String message) {
        start(activity, message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String message = getIntent().getStringExtra(EXTRA_MESSAGE);
        // valueOf logs "null" when no extra was given.
        Log.e("ExceptionHandleActivity", String.valueOf(message));
        TextView text = new TextView(this);
        // 16 dp in pixels: at density 2 this is 32.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(message);
        setContentView(text);
    }
}
