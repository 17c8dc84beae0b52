/*
 * Exercises the main screen once signed in. Setup signs in, marks the device as having NFC
 * switched on, creates MainActivity and waits for its startup sync to release the sync lock. The
 * tests then click the toolbar icons and the logout item, replay the RFID reader after the idle
 * task and feed in a sync error. They check the toasts, started activities and views that result.
 * The toast history is cleared after setup, so each test sees only the toasts it causes.
 */
package com.c2s.quickconnectapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.ViewGroup;

import com.c2s.quickconnect.QuickConnectApplication;
import com.c2s.quickconnectapp.api.ErrorInformation;
import com.c2s.quickconnectapp.api.QuickConnectWebAPIController;
import com.c2s.quickconnectapp.api.SignInResponse;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import app.core.BaseApplication;
import app.support.FeatureIds;
import quickconnect.R;
import testing.SignedIn;

/** The main screen's toolbar and menu, signed in to the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuickConnectApplication.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        // Setup fails at once when the sign-in does not return a SignInResponse.
        assertTrue(SignedIn.signIn(app) instanceof SignInResponse);
        // The device reads NFC tags, as the start's does.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // Switched on after the feature is set, so the screen finds NFC both present and enabled.
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] rounds = {0};
        // The counter makes the first 200 rounds fail, so about a second passes before the lock is
        // checked. After that the wait ends as soon as no sync holds the lock, or after 2000
        // rounds.
        await(() -> ++rounds[0] > 200 && !QuickConnectWebAPIController.isSynchroLocked());
        ShadowToast.reset();
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 2000 rounds of idling and a 5 ms sleep, about 10 seconds. On timeout it returns,
        // and the caller's assert reports the failure.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void toolbarIconsStartASync() throws Exception {
        for (int icon : new int[]{R.id.MenuImage, R.id.toolbar_sync}) {
            // Reset before each icon so the toast read afterwards belongs to that click.
            ShadowToast.reset();
            main.findViewById(icon).performClick();
            await(() -> ShadowToast.getLatestToast() != null);
            assertEquals(main.getString(R.string.synchronization_success), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void logoutFromTheMenuReturnsToLogin() throws Exception {
        // Accepts either a handled click or a dialog already shown, then confirms that dialog with
        // its positive button.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_logout) || ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] next = {null};
        // Each check pops the next started intent, so anything started before the login screen is
        // passed over.
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null && next[0].getComponent() != null
                && next[0].getComponent().getClassName().equals(LoginActivity.class.getName()));
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        // The sign-out answer arrives off the main thread: login is started just before finish().
        await(main::isFinishing);
        assertTrue(main.isFinishing());
    }

    @Test
    public void rfidReaderRestartedAfterTheIdleTimeShowsOnce() throws Exception {
        HashMap<String, Object> features = new HashMap<>();
        features.put(FeatureIds.RFID, true);
        // The RFID feature is saved as on before the scanner is opened.
        BaseApplication.saveFeatures(features);
        main.findViewById(R.id.scanner).performClick();
        main.findViewById(R.id.mode_button).performClick();
        // Runs the idle task by hand instead of waiting out the idle time.
        main.createIdleTask().run();
        main.findViewById(R.id.scanner).performClick();
        ViewGroup container = main.findViewById(R.id.scan_container);
        int readers = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).findViewById(R.id.loading_text) != null) readers++;
        }
        // After the restart, exactly one child of the scan container holds a loading text, so the
        // reader view was not added twice.
        assertEquals(1, readers);
    }

    @Test
    public void syncErrorWithoutDetailShowsTheSyncError() throws Exception {
        // An exception without a message gives code 500 and no detail.
        main.onSynchronizeError(new ErrorInformation(500, null, null), true);
        await(() -> ShadowToast.getLatestToast() != null);
        // A 500 with no detail gives the general sync error text.
        assertEquals(main.getString(R.string.synchronization_error), ShadowToast.getTextOfLatestToast());
    }
}
