/*
 * Checks the main screen's tabs against the server's data after a sync. Setup signs in, starts
 * MainActivity and runs a toolbar sync. The tests select a tab, find rows by their visible text
 * and click through to the activities those rows start, reading the extras of the started intents.
 * A push message and the past-declarations screen are also followed to what they open. texts walks
 * views for shown text, and row lays out a RecyclerView until a matching row exists;
 * FormActivityTest reuses texts.
 */
package com.c2s.quickconnectapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.c2s.quickconnect.QuickConnectApplication;
import com.c2s.quickconnectapp.api.QuickConnectWebAPIController;
import com.c2s.quickconnectapp.services.notification.QCFirebaseMessagingService;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.AppComponent;
import push.PushMessaging;
import res.IdRes;
import testing.SignedIn;

/** The forms, inbox and history tabs of the main screen after the sync the app runs, on the server's data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuickConnectApplication.class)
public class MainTabsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    /** Started as the splash starts the app, alice signed in, the main screen started and its toolbar sync done. */
    static MainActivity synced(Application app) throws Exception {
        ((AppComponent) app).initialize(app, null);
        SignedIn.signIn(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] rounds = {0};
        // The first 200 rounds always fail, which gives the startup sync time to take the lock
        // before the wait checks that it is free.
        SignedIn.await(() -> ++rounds[0] > 200 && !QuickConnectWebAPIController.isSynchroLocked());
        // Cleared so the toast awaited next can only come from the toolbar sync.
        ShadowToast.reset();
        main.findViewById(IdRes.toolbar_sync).performClick();
        SignedIn.await(() -> ShadowToast.getLatestToast() != null);
        // Setup stops here when the sync did not succeed.
        assertEquals(main.getString(quickconnect.R.string.synchronization_success), ShadowToast.getTextOfLatestToast());
        main.onBackPressed(); // closes the camera view
        return main;
    }

    @Before
    public void signInAndSync() throws Exception {
        main = synced(app);
    }

    /**
     * Collects the text of every shown TextView, depth first in child order. isShown also needs
     * every ancestor to be visible, so hidden branches add nothing.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The row of the list showing this text, laid out. */
    static View row(RecyclerView list, String text) throws Exception {
        View[] found = {null};
        SignedIn.await(() -> {
            // A RecyclerView creates its child rows only when laid out, so each round measures and
            // lays it out at 480 by 2000 pixels before searching.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 2000);
            for (int i = 0; i < list.getChildCount(); i++) {
                // Matches on a row's joined texts; when several rows match, the last one wins.
                if (texts(list.getChildAt(i)).toString().contains(text)) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        // On failure the message lists every text the list shows.
        assertNotNull(text + " in " + texts(list), found[0]);
        return found[0];
    }

    /**
     * Selecting the tab is what shows its list; in these tests index 1 holds the forms and 2 the
     * inbox.
     */
    private RecyclerView tab(int index, int listId) throws Exception {
        ((TabLayout) main.findViewById(IdRes.tab_layout)).getTabAt(index).select();
        return main.findViewById(listId);
    }

    @Test
    public void formsTabListsTheServersFoldersAndOpensAForm() throws Exception {
        RecyclerView forms = tab(1, IdRes.forms_list);
        row(forms, "/Maintenance");
        // Clicking the /Safety folder opens it, so its form, Incident, can then be found.
        row(forms, "/Safety").performClick();
        row(forms, "Incident").performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FormActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("f-incident", next.getStringExtra("key_form_id"));
    }

    @Test
    public void inboxTabListsTheUsersItemsAndOpensAToDoList() throws Exception {
        // Group labels carry their item counts in brackets, for example "To do (1)".
        RecyclerView inbox = tab(2, IdRes.recyclerView);
        // alice's two items, not bruno's
        row(inbox, "Forms to complete (1)").performClick();
        row(inbox, "/Maintenance (1)").performClick();
        row(inbox, "Check pump P-100");
        row(inbox, "To do (1)").performClick();
        // A long press on the to-do list row is what opens it here.
        row(inbox, "Round week 50").performLongClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TodoListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tl-1", next.getStringExtra("key_bundle_inbox_item_id"));
    }

    @Test
    public void tappedInboxItemShowsItsPrefilledData() throws Exception {
        RecyclerView inbox = tab(2, IdRes.recyclerView);
        row(inbox, "Forms to complete (1)").performClick();
        row(inbox, "/Maintenance (1)").performClick();
        row(inbox, "Check pump P-100").performClick();
        Intent[] next = {null};
        // Waits because the dialog activity is started some time after the click.
        SignedIn.await(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(DialogItemDataActivity.class.getName(), next[0].getComponent().getClassName());
        DialogItemDataActivity dialog = Robolectric.buildActivity(DialogItemDataActivity.class, next[0]).setup().get();
        // The list must show the prefilled value, and the next line checks its field name.
        row(dialog.findViewById(IdRes.item_list), "Noise reported");
        assertTrue(texts(dialog.findViewById(IdRes.item_list)).contains("comment"));
    }

    @Test
    public void pushMessageShowsANotificationWhoseTapOpensTheInboxTab() throws Exception {
        // Cleared so the next started service is the one the push delivery starts.
        shadowOf(app).clearStartedServices();
        PushMessaging.deliver(app, "{\"title\":\"New inbox item\",\"alert\":\"Check pump P-100\",\"type\":1,\"params\":\"{\\\"inboxId\\\":\\\"i-1\\\"}\"}");
        // The messaging service is built from that intent and given one start command, which posts
        // the notification.
        Robolectric.buildService(QCFirebaseMessagingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Sending the first notification's tap intent starts the activity it points to.
        shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0).contentIntent.send();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The main screen opened this way selects tab 2, the inbox.
        assertEquals(2, ((TabLayout) opened.findViewById(IdRes.tab_layout)).getSelectedTabPosition());
    }

    @Test
    public void pastDeclarationsAreFoundAndOneOpensReadOnly() throws Exception {
        main.findViewById(IdRes.newButton).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        OldDeclarationActivity old = Robolectric.buildActivity(OldDeclarationActivity.class, started).setup().get();
        ExpandableListView list = old.findViewById(IdRes.declarations_list);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        // other tests of this run may have sent more declarations to the server: counts are at least the data set's
        SignedIn.await(() -> groups.getGroupCount() >= 2);
        List<String> names = new ArrayList<>();
        // A trailing count is stripped from each group name: "Incident (3)" becomes "Incident".
        for (int i = 0; i < groups.getGroupCount(); i++) names.add(groups.getGroup(i).toString().replaceAll(" \\(\\d+\\)$", ""));
        assertTrue(names.toString(), names.contains("Inspection"));
        int incident = names.indexOf("Incident");

        // Clicking the group's view expands it so its children load.
        list.performItemClick(groups.getGroupView(incident, false, null, list), incident, incident);
        SignedIn.await(() -> groups.getChildrenCount(incident) > 0);
        View row = null;
        for (int i = 0; i < groups.getChildrenCount(incident); i++) {
            View child = groups.getChildView(incident, i, false, null, list);
            // The child row is picked by its first text line.
            if ("Oil on the floor".equals(((TextView) child.findViewById(android.R.id.text1)).getText().toString())) row = child;
        }
        row.performClick();
        Intent[] form = {null};
        SignedIn.await(() -> (form[0] = shadowOf(old).getNextStartedActivity()) != null);
        assertEquals(FormActivity.class.getName(), form[0].getComponent().getClassName());
        assertEquals("f-incident", form[0].getStringExtra("key_form_id"));
        // The declaration opens read-only and not editable, with its stored data passed in the
        // intent.
        assertTrue(form[0].getBooleanExtra("key_read_only", false));
        assertFalse(form[0].getBooleanExtra("key_editable", true));
        assertEquals("{\"what\":\"Oil on the floor\"}", form[0].getStringExtra("key_edited_data"));
    }
}
