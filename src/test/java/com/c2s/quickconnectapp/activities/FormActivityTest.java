/*
 * Drives the form screen end to end under Robolectric. Each test starts it through
 * FormActivity.start, waits for the FormFragment's FormManager, sets field values through its form
 * context, presses a menu item and reads back what was stored. Setup stores one form template in
 * the database before each test. The history list used to check results is a LiveData that is
 * observed only while it is polled. Database work goes through db so it runs off the main thread,
 * while await keeps idling the main looper so posted work can finish.
 */
package com.c2s.quickconnectapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.c2s.formlib.core.FormManager;
import com.c2s.quickconnect.QuickConnectApplication;
import com.c2s.quickconnectapp.api.QuickConnectWebAPIController;
import com.c2s.quickconnectapp.api.SignInResponse;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import action.dialog.FormFragment;
import app.AppComponent;
import app.formdata.EditedForm;
import app.formdata.FormDefinition;
import app.preferences.PreferenceStore;
import app.repository.ContactRepository;
import app.repository.FavoriteRepository;
import app.repository.PreferenceRepository;
import items.ConnectionItem;
import testing.SignedIn;

/** The form screen started as MainActivity starts it: draft, reopen, refusal, send. (Waits for the whole tree to build.) */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuickConnectApplication.class)
public class FormActivityTest {

    /**
     * The Robolectric application that the screen is started from and that the preferences are
     * written to.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void storeTemplate() throws Exception {
        ((AppComponent) app).initialize(app, null);
        // stored() queries the history by this same name, so declarations made here are the ones
        // it finds.
        PreferenceStore.setUserUpn(app, "alice@acme.test");
        FormDefinition definition = new FormDefinition();
        definition.formDefinitionId = "f-incident";
        definition.formName = "Incident";
        // With "{what}" as the extract, a declaration's stringExtract takes the value of field
        // what: the duplicate test expects "Flood" after typing "Flood".
        definition.stringExtract = "{what}";
        // Two fields: "what", a mandatory text field, and "pressure", numeric and optional. The
        // refusal test relies on the first being mandatory.
        definition.serializedBody = "[{\"fieldType\":\"Text\",\"id\":\"what\",\"label\":\"What\",\"mandatory\":\"Required\"},"
                + "{\"fieldType\":\"Numeric\",\"id\":\"pressure\",\"label\":\"Pressure\"}]";
        // Written off the main thread through db, before any test opens the form by its id
        // "f-incident".
        db(() -> { new ContactRepository().updateAll(Collections.singletonList(definition)); return null; });
    }

    /** Room refuses the main thread. */
    private static <T> T db(Callable<T> query) throws Exception {
        // Blocks the test thread until the query has run on a fresh single-thread executor; a
        // failure inside the query comes out of get wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(query).get();
    }

    /**
     * Polls done, idling the main looper and sleeping 5 ms between checks, for at most 1000 rounds
     * (about 5 seconds plus idle time). A timeout returns quietly, so callers assert the outcome
     * themselves.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private FormManager open(String id, int mode) throws InterruptedException {
        // Shorthand for a plain template open: label "Incident", no internal data and no
        // duplication.
        return open(id, "Incident", mode, null, null, false);
    }

    /** Starts the screen through FormActivity.start, with its callers' arguments, and waits for the form. */
    private FormManager open(String id, String label, int mode, String internalData, String internalDataId, boolean duplicate)
            throws InterruptedException {
        // Under Robolectric, start only records the intent; nothing is shown until the next lines
        // build an activity from it.
        FormActivity.start(app, id, label, mode == FormActivity.MODE_INBOX ? -1 : 0, null, null, false, true, mode,
                internalData, internalDataId, duplicate, null, null);
        // Takes back the intent start just sent, carrying every extra the screen reads.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup runs create, start and resume, so the fragment is attached but its form may still
        // be building.
        FormActivity activity = Robolectric.buildActivity(FormActivity.class, intent).setup().get();
        // The fragment is checked before its manager so the cast and the getter never run on null.
        await(() -> activity.getFormFragment() != null && ((FormFragment) activity.getFormFragment()).getFormManager() != null);
        FormManager manager = ((FormFragment) activity.getFormFragment()).getFormManager();
        assertNotNull(manager);
        return manager;
    }

    /** The declarations of the history list (drafts and sent forms). */
    private static List<ConnectionItem> stored() {
        // Room's LiveData runs its query only while observed, so an empty observer is attached to
        // make it load.
        LiveData<List<ConnectionItem>> list = new FavoriteRepository().observeByName("alice@acme.test");
        Observer<List<ConnectionItem>> observer = items -> { };
        list.observeForever(observer);
        try {
            // Called inside the tests' own await conditions, so each outer round may itself idle
            // up to 1000 rounds.
            await(() -> list.getValue() != null);
        } catch (InterruptedException e) {
            // Rethrown unchecked because stored() is called from BooleanSupplier lambdas, which
            // cannot throw checked exceptions.
            throw new IllegalStateException(e);
        }
        // Removed before returning so repeated calls do not pile up active observers.
        list.removeObserver(observer);
        // An empty list rather than null when the query never delivered, so callers can stream the
        // result.
        return list.getValue() == null ? Collections.emptyList() : list.getValue();
    }

    /** The screen lays out no toolbar: the window's bar shows its menu. */
    @Test
    public void formScreenShowsItsMenuInItsBar() throws Exception {
        FormActivity activity = (FormActivity) open("f-incident", FormActivity.MODE_NEW).getActivity();
        assertTrue(activity.getSupportActionBar() != null && activity.getSupportActionBar().isShowing());
        // The menu item's title must be among the visible texts of the whole window, found by
        // walking the decor view.
        assertTrue(MainTabsTest.texts(activity.getWindow().getDecorView()).contains("Envoyer"));
    }

    @Test
    public void draftIsStoredAndReopensWithItsValues() throws Exception {
        FormManager manager = open("f-incident", FormActivity.MODE_NEW);
        // Values go straight into the form context, not through the field views.
        manager.getFormContext().setValue("what", "Leak");
        manager.getFormContext().setValue("pressure", 3.5);
        FormActivity activity = (FormActivity) manager.getActivity();
        // Menu.FIRST is the item this test uses to store a draft; clickMenuItem returns false when
        // no item has that id.
        assertTrue(shadowOf(activity).clickMenuItem(android.view.Menu.FIRST));
        // The test takes the declaration with dataState 1 as the draft; it is written
        // asynchronously, hence the wait.
        await(() -> stored().stream().anyMatch(item -> item.dataState == 1));
        ConnectionItem draft = stored().stream().filter(item -> item.dataState == 1).findFirst().get();
        // The draft is stored with transferState 0, where a sent form has 1.
        assertEquals(0, draft.transferState);
        assertTrue(activity.isFinishing());

        // Reopened in draft mode by the stored declaration's id; the value typed before must come
        // back.
        FormManager reopened = open(draft.id, FormActivity.MODE_DRAFT);
        assertEquals("Leak", reopened.getFormContext().getValAsText("what"));
    }

    @Test
    public void emptyMandatoryFieldIsRefusedThenTheFormIsStoredForSync() throws Exception {
        FormManager manager = open("f-incident", FormActivity.MODE_NEW);
        FormActivity activity = (FormActivity) manager.getActivity();
        // Menu.FIRST + 1 sends. With the mandatory "what" empty, the screen must stay open and
        // store nothing.
        assertTrue(shadowOf(activity).clickMenuItem(android.view.Menu.FIRST + 1));
        assertFalse(activity.isFinishing());
        // Read directly through the repository on a worker thread, not through the LiveData, to
        // see that the table is still empty.
        assertTrue(db(() -> new FavoriteRepository().getAllEntries()).isEmpty());

        manager.getFormContext().setValue("what", "Leak");
        assertTrue(shadowOf(activity).clickMenuItem(android.view.Menu.FIRST + 1));
        await(() -> stored().stream().anyMatch(item -> item.dataState == 2));
        EditedForm sent = db(() -> new FavoriteRepository().getAllEntries()).get(0);
        assertEquals(2, sent.dataState);
        assertEquals(1, sent.transferState);
        // The stored data is the failure message, so a mismatch shows what was written.
        assertTrue(sent.editedData, sent.editedData.contains("Leak"));
    }

    /** The synchronised inbox item i-1, opened as MainActivity opens it: prefilled, sent for its pump, out of the inbox. */
    @Test
    public void inboxItemOpensPrefilledAndLeavesTheInboxWhenSent() throws Exception {
        assertTrue(SignedIn.signIn(app) instanceof SignInResponse);
        // The sync runs through db, off the main thread, and must report success before inbox item
        // i-1 exists locally.
        assertTrue(db(() -> QuickConnectWebAPIController.getInstance().SynchronizeFromSyncAdapter(null, true)));
        FormManager manager = open("i-1", "Check pump P-100", FormActivity.MODE_INBOX, null, null, false);
        // Field "comment" is prefilled from the inbox item's data.
        assertEquals("Noise reported", manager.getFormContext().getValAsText("comment"));

        assertTrue(shadowOf((FormActivity) manager.getActivity()).clickMenuItem(android.view.Menu.FIRST + 1));
        await(() -> stored().stream().anyMatch(item -> item.dataState == 2));
        EditedForm sent = db(() -> new FavoriteRepository().getAllEntries()).get(0);
        // The sent declaration takes its form id and instance id from the inbox item, not from the
        // template stored in setup.
        assertEquals("f-inspection", sent.formId);
        assertEquals("e-pump-100", sent.instanceId);
        assertTrue(sent.editedData, sent.editedData.contains("Noise reported"));
        // After sending, the entry i-1 is gone from its repository.
        assertNull(db(() -> new PreferenceRepository().getByName("i-1")));
    }

    /** A sent declaration duplicated as the history list's long press does (mode 6): a new declaration, the first kept. */
    @Test
    public void duplicateShowsTheOldValuesAndIsStoredAsANewDeclaration() throws Exception {
        FormManager manager = open("f-incident", FormActivity.MODE_NEW);
        manager.getFormContext().setValue("what", "Leak");
        assertTrue(shadowOf((FormActivity) manager.getActivity()).clickMenuItem(android.view.Menu.FIRST + 1));
        await(() -> !stored().isEmpty());
        // The only entry at this point, since the table was empty before this send.
        EditedForm original = db(() -> new FavoriteRepository().getAllEntries()).get(0);

        // The copy is opened with the original's id, internal data and master id, with duplicate
        // set.
        FormManager copy = open(original.editedFormId, "Incident", FormActivity.MODE_DUPLICATE, original.internalData, original.masterId, true);
        assertEquals("Leak", copy.getFormContext().getValAsText("what"));
        copy.getFormContext().setValue("what", "Flood");
        assertTrue(shadowOf((FormActivity) copy.getActivity()).clickMenuItem(android.view.Menu.FIRST + 1));
        // Waits until the copy is stored beside the original instead of replacing it.
        await(() -> stored().size() == 2);
        List<EditedForm> all = db(() -> new FavoriteRepository().getAllEntries());
        assertEquals(2, all.size());
        EditedForm first = all.stream().filter(f -> f.editedFormId.equals(original.editedFormId)).findFirst().get();
        // Identity comparison is enough because both come from the same list.
        EditedForm second = all.stream().filter(f -> f != first).findFirst().get();
        assertTrue(first.editedData, first.editedData.contains("Leak") && !first.editedData.contains("Flood"));
        assertTrue(second.editedData, second.editedData.contains("Flood"));
        assertEquals("Flood", second.stringExtract);
        // The copy gets its own id, so the original row keeps its data.
        assertNotEquals(original.editedFormId, second.editedFormId);
    }
}
