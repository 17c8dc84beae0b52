/*
 * Checks stored preferences on Robolectric, in particular the list of inbox ids saved from
 * notifications. Ids are kept in the order they were first added, without duplicates, and each
 * removal takes out a single id. An id that is a substring of another is still treated as a new
 * id.
 */
package app.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.core.BaseApplication;
import app.core.TestApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class PreferenceStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void serverAddressIsKeptAndServedAsDefault() {
        assertEquals("", PreferenceStore.getUrlWs(context));
        // Nothing stored: the build's default address is stored and served.
        assertEquals("http://localhost:8780", BaseApplication.getOrCreateSessionId());
        assertEquals("http://localhost:8780", PreferenceStore.getUrlWs(context));
        PreferenceStore.setUrlWs(context, "https://tenant.azurewebsites.net");
        assertEquals("", PreferenceStore.getUrlWs(context));
    }

    @Test
    public void inboxIdsFromNotificationsAreAddedOnceAndRemoved() {
        // Adding "a" twice leaves a single entry, and the order follows the first addition.
        PreferenceStore.addInboxIdFromNotification(context, "a");
        PreferenceStore.addInboxIdFromNotification(context, "b");
        PreferenceStore.addInboxIdFromNotification(context, "a");
        assertEquals(Arrays.asList("a", "b"), PreferenceStore.getInboxIdsFromNotification(context));
        PreferenceStore.removeInboxIdFromNotification(context, "a");
        assertEquals(Arrays.asList("b"), PreferenceStore.getInboxIdsFromNotification(context));
        PreferenceStore.removeInboxIdFromNotification(context, "b");
        assertTrue(PreferenceStore.getInboxIdsFromNotification(context).isEmpty());
    }

    @Test
    public void inboxIdContainedInAnotherIdIsStillAdded() {
        // A presence check by substring would find "1" inside "12" and drop it, so the list must
        // hold both ids.
        PreferenceStore.addInboxIdFromNotification(context, "12");
        PreferenceStore.addInboxIdFromNotification(context, "1");
        assertEquals(Arrays.asList("12", "1"), PreferenceStore.getInboxIdsFromNotification(context));
    }
}
