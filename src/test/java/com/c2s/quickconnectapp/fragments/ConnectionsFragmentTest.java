/*
 * Builds the real MainActivity for a signed-in user and checks the history list. Two drafts of
 * different forms are saved off the main thread through FavoriteRepository. The test then waits
 * until a ConnectionsFragment has a view and its list shows both. Setting a search query must
 * narrow the list to one item, while both rows stay in storage.
 */
package com.c2s.quickconnectapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.c2s.quickconnect.QuickConnectApplication;
import com.c2s.quickconnectapp.activities.MainActivity;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.core.BaseApplication;
import app.formdata.EditedForm;
import app.repository.FavoriteRepository;
import res.IdRes;
import testing.SignedIn;

/** The history tab of the main screen: filtering the drafts of a form keeps the others stored. (Waits for the whole tree to build.) */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuickConnectApplication.class)
public class ConnectionsFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        // Runs before each test, so drafts and the activity are built under a signed-in session.
        SignedIn.signIn(app);
    }

    /**
     * Uses a fresh single-thread executor and blocks on get(), so repository work runs off the
     * main thread. Any failure comes back wrapped in an ExecutionException.
     */
    private static <T> T offMain(Callable<T> job) throws Exception {
        return Executors.newSingleThreadExecutor().submit(job).get();
    }

    private static EditedForm draft(String formId) {
        EditedForm form = new EditedForm();
        // A random id keeps the two drafts distinct rows.
        form.editedFormId = UUID.randomUUID().toString();
        form.formId = formId;
        form.formName = formId;
        // The rows carry the app's own key as their user, together with dataState 1, which is the
        // draft state used here.
        form.userUpn = BaseApplication.getAppKey();
        form.dataState = 1;
        form.editedAt = new Date();
        return form;
    }

    private static RecyclerView list(ConnectionsFragment history) {
        // getView is only non-null once the fragment's view exists, and the await condition checks
        // that before calling this.
        return history.getView().findViewById(IdRes.connectionsList);
    }

    @Test
    public void filteringTheDraftsOfAFormKeepsTheOthers() throws Exception {
        FavoriteRepository drafts = new FavoriteRepository();
        EditedForm round = draft("f-round");
        EditedForm inspection = draft("f-inspection");
        offMain(() -> { drafts.insert(round); drafts.insert(inspection); return null; });
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AtomicReference<ConnectionsFragment> history = new AtomicReference<>();
        SignedIn.await(() -> {
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                // The fragment is only taken once its view is built, since the list is found
                // through that view.
                if (fragment instanceof ConnectionsFragment && fragment.getView() != null) history.set((ConnectionsFragment) fragment);
            }
            return history.get() != null && list(history.get()).getAdapter().getItemCount() == 2;
        });

        // "f-round" matches only the first draft, because each draft's formName is set to its form
        // id.
        history.get().setSearchQuery("f-round");

        assertEquals(1, list(history.get()).getAdapter().getItemCount());
        // Both drafts must still be stored, so the search only changes what is shown.
        assertNotNull(offMain(() -> drafts.findById(round.editedFormId)));
        assertNotNull(offMain(() -> drafts.findById(inspection.editedFormId)));
    }
}
