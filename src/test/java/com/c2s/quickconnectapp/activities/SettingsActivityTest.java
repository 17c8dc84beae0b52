/*
 * Drives the change-password dialog of the settings screen from end to end. Before each test, a
 * signed-in main screen opens settings through its menu item and clicks the change-password row,
 * so the dialog is showing. Each test then fills the three fields, presses save and checks the
 * dialog itself: whether it closed, the toast and the inline error text. It then checks the server
 * by signing in again through the web API controller with the old or the new password. The server
 * account is shared between tests, so a test that changes the password sets it back before it
 * returns.
 */
package com.c2s.quickconnectapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.c2s.quickconnect.QuickConnectApplication;
import com.c2s.quickconnectapp.api.ErrorInformation;
import com.c2s.quickconnectapp.api.QuickConnectWebAPIController;
import com.c2s.quickconnectapp.api.QuickConnectWebAPIControllerInterfaces;
import com.c2s.quickconnectapp.api.ResetPasswordResponse;
import com.c2s.quickconnectapp.api.SignInResponse;
import com.c2s.quickconnectapp.preferences.CustomChangePasswordDialogPreference;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.AppComponent;
import app.AppStrings;
import quickconnect.R;
import res.IdRes;
import testing.SignedIn;

/** The settings screen from the main menu: the change-password dialog against the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuickConnectApplication.class)
public class SettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The change-password dialog that openChangePassword opens before each test; save and the
     * assertions read its views.
     */
    private Dialog dialog;

    /**
     * Runs before every test. The assertTrue calls make it fail early if the menu item is not
     * handled or the dialog never shows.
     */
    @Before
    public void openChangePassword() throws Exception {
        ((AppComponent) app).initialize(app, null);
        // The user is signed in before MainActivity is built.
        SignedIn.signIn(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // clickMenuItem returns whether the activity handled the item; the settings screen is then
        // built from the intent that the click started.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The fragment is looked up by the tag the settings screen adds it under; any other tag
        // gives null, and the next line throws.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("fragment_setting");
        CustomChangePasswordDialogPreference preference = (CustomChangePasswordDialogPreference) fragment.findPreference("preference_change_password");
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter rows = list.getAdapter();
        // The preference dialog opens only through a click on its row, so the adapter is scanned
        // for the row whose item is this preference. That row is clicked with its index as both
        // position and id.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == preference) list.performItemClick(rows.getView(i, null, list), i, i);
        }
        // getDialog returns the dialog shown by the click above; the assertion confirms it is on
        // screen.
        dialog = preference.getDialog();
        assertTrue(dialog.isShowing());
    }

    /**
     * Sets the three fields and presses save, then waits until the dialog closes or until the
     * condition has been checked more than 100 times. The refusal tests rely on that limit,
     * because their dialog stays open.
     */
    private void save(String current, String next, String confirm) throws Exception {
        // Clears earlier toasts, so getTextOfLatestToast only sees a toast raised by this save.
        ShadowToast.reset();
        ((EditText) dialog.findViewById(IdRes.currentPassword)).setText(current);
        ((EditText) dialog.findViewById(IdRes.newPassword)).setText(next);
        ((EditText) dialog.findViewById(IdRes.confirmPassword)).setText(confirm);
        dialog.findViewById(IdRes.saveButton).performClick();
        // A one-element array lets the lambda increment the count, since a captured local must be
        // effectively final.
        int[] rounds = {0};
        SignedIn.await(() -> !dialog.isShowing() || ++rounds[0] > 100);
    }

    /**
     * Signs in with the given password and returns whatever the listener received: a
     * SignInResponse on success or an ErrorInformation on refusal. Callers tell the two apart with
     * instanceof.
     */
    private static Object signIn(String password) throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        QuickConnectWebAPIController.getInstance().login(new QuickConnectWebAPIControllerInterfaces.OnLoginListener() {
            public void onLoginError(ErrorInformation error) { answer.set(error); }
            public void onLoginSuccess(SignInResponse response) { answer.set(response); }
        }, "alice@acme.test", password);
        SignedIn.await(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void theNewPasswordSignsInAfterTheChange() throws Exception {
        // A matching new password and confirmation, with the right current password, must close
        // the dialog.
        save("Alice-2024", "Alice-2025", "Alice-2025");
        assertFalse(dialog.isShowing());
        try {
            // The new password is accepted and the old one refused, which shows the server stored
            // the change and the dialog did not merely close.
            assertTrue(signIn("Alice-2025") instanceof SignInResponse);
            assertTrue(signIn("Alice-2024") instanceof ErrorInformation);
        } finally { // the next tests sign in with the data set's password
            // Restores the old password directly through the controller. Because it sits in
            // finally, it also runs when an assertion above fails; the answer is awaited but not
            // checked.
            AtomicReference<Object> back = new AtomicReference<>();
            QuickConnectWebAPIController.getInstance().changePassword(new QuickConnectWebAPIController.OnChangePasswordListener() {
                public void onChangePasswordSuccess(ResetPasswordResponse data) { back.set(data); }
                public void onChangePasswordError(ErrorInformation data) { back.set(data); }
            }, "Alice-2025", "Alice-2024");
            SignedIn.await(() -> back.get() != null);
        }
    }

    @Test
    public void aWrongCurrentPasswordIsRefusedByTheServer() throws Exception {
        // The wrong current password reaches the server and is refused. The dialog stays open and
        // the server's message appears as a toast.
        save("Wrong-2024", "Alice-2025", "Alice-2025");
        assertTrue(dialog.isShowing());
        assertEquals("The current password is wrong", ShadowToast.getTextOfLatestToast());
        // The old password still signs in, so the refused change left the account as it was.
        assertTrue(signIn("Alice-2024") instanceof SignInResponse);
    }

    @Test
    public void twoDifferentNewPasswordsAreRefusedBeforeTheServer() throws Exception {
        // The new password and its confirmation differ, so the dialog's error text shows the
        // mismatch string.
        save("Alice-2024", "Alice-2025", "Alice-2026");
        assertEquals(app.getString(AppStrings.errorPasswordMismatch), ((TextView) dialog.findViewById(IdRes.errorText)).getText().toString());
        // The old password still signs in, so nothing changed on the server.
        assertTrue(signIn("Alice-2024") instanceof SignInResponse);
    }
}
