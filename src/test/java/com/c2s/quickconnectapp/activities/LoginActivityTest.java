/*
 * Checks that the sign-in screen refuses a blank user name: submitting only spaces shows the
 * empty-name error toast and keeps the screen open.
 */
package com.c2s.quickconnectapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.c2s.quickconnect.QuickConnectApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.AppStrings;
import config.AppConfig;
import debug.DebugFlags;
import res.IdRes;

/** The sign-in screen as the start opens it. (Waits for the whole tree to build.) */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuickConnectApplication.class)
public class LoginActivityTest {

    @Test
    public void anEmptyUserNameIsRefusedWithItsMessage() {
        // Installs the default AppConfig's debug flags before the activity is created.
        DebugFlags.install(new AppConfig());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(IdRes.login_username)).setText("   ");

        // Calls submitForm directly with a null view instead of clicking a button.
        activity.submitForm(null);
        // Idles the main looper so a toast posted by the submit is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(AppStrings.error_username_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
