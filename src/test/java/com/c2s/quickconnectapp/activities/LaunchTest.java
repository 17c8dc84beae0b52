/*
 * Runs the app's real start from the manifest's launcher intent. The splash screen asks for
 * permissions and the test grants them all. The splash must then start the login screen and
 * finish, and the login screen must show its username field.
 */
package com.c2s.quickconnectapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import res.IdRes;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherFromTheManifestOpensTheLoginScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // There is no @Config here, so the application class comes from the manifest; this
        // confirms it is the app's own.
        assertEquals("com.c2s.quickconnect.QuickConnectApplication", app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();

        // The person allows what the start asks for.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        // A zero-filled array means every permission is granted, since PERMISSION_GRANTED is 0.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);

        // Intents without a component are skipped; the first explicit one must target the login
        // screen.
        Intent next = shadowOf(splash).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(login.findViewById(IdRes.login_username).isShown());
    }
}
