/*
 * Drives the app's main screen, equipment sheet, scanned-equipment list, history and documents
 * under Robolectric against a server the tests sign in to before each case. Every flow starts in
 * open, which stores the main activity in main for the later helpers, types a code into the
 * scanner and follows the started intent into an EquipmentActivity. sheet then waits until the
 * EquipmentViewModel's state is finished. Robolectric does not run started activities or services
 * by itself, so each test builds the next component from the intent that the previous one started.
 */
package com.c2s.quickconnectapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.lifecycle.ViewModelProvider;

import com.c2s.quickconnect.QuickConnectApplication;
import com.c2s.quickconnectapp.api.QuickConnectWebAPIController;
import com.c2s.quickconnectapp.api.SignInResponse;
import com.c2s.quickconnectapp.services.QuickConnectTransferService;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import action.dialog.FormFragment;
import app.AppComponent;
import app.R;
import app.velsatro.EquipmentViewModel;
import res.IdRes;
import testing.SignedIn;
import state.EquipmentState;

/** The equipment sheet of a code typed on the main screen's scanner, and the scanned-equipment list, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuickConnectApplication.class)
public class EquipmentActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open and reused by fromMyEquipment and sheetOpenedByItsIdsSurvivesARecreate, so those
     * must run after open.
     */
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        // Sign-in must succeed before the app is initialized, and both run before each test so
        // that every case starts signed in.
        assertTrue(SignedIn.signIn(app) instanceof SignInResponse);
        ((AppComponent) app).initialize(app, null);
    }

    /** Types the code on the scanner the main screen shows at start, and opens the sheet it starts. */
    private EquipmentActivity open(String typed) throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] rounds = {0};
        // The condition cannot hold before its 201st check, so at least 200 rounds pass before the
        // synchronisation lock is looked at; the array lets the lambda count, since a captured
        // local must be effectively final.
        SignedIn.await(() -> ++rounds[0] > 200 && !QuickConnectWebAPIController.isSynchroLocked());
        // At start the main screen is expected to show the code input and hide the tabs.
        assertTrue(main.findViewById(IdRes.code_input).isShown());
        assertFalse(main.findViewById(IdRes.tab_layout).isShown());
        ((EditText) main.findViewById(IdRes.code_input)).setText(typed);
        main.findViewById(IdRes.submit_code).performClick();
        // getNextStartedActivity consumes the recorded intent, so each started activity can be
        // taken only once.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EquipmentActivity.class.getName(), intent.getComponent().getClassName());
        return sheet(intent);
    }

    /** Starts the sheet and waits for the last state. */
    private EquipmentActivity sheet(Intent intent) throws InterruptedException {
        EquipmentActivity activity = Robolectric.buildActivity(EquipmentActivity.class, intent).setup().get();
        EquipmentViewModel model = new ViewModelProvider(activity).get(EquipmentViewModel.class);
        // Waits until a state exists and is marked finished.
        SignedIn.await(() -> model.getStateLiveData().getValue() != null && model.getStateLiveData().getValue().finished);
        // The last state is posted just after it is marked finished.
        int[] rounds = {0};
        SignedIn.await(() -> ++rounds[0] > 20);
        return activity;
    }

    @Test
    public void typedCodeShowsTheSheetAndAnUnknownCodeTheError() throws Exception {
        // An unknown code still opens the sheet, which shows a non-empty error text and hides the
        // equipment layout.
        EquipmentActivity unknown = open("NOPE-1");
        TextView error = unknown.findViewById(R.id.errorText);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(error.getText().length() > 0);
        assertEquals(View.GONE, unknown.findViewById(R.id.equipmentLayout).getVisibility());

        // A second open replaces main with a fresh main activity.
        EquipmentActivity activity = open("P-100");
        EquipmentState state = new ViewModelProvider(activity).get(EquipmentViewModel.class).getStateLiveData().getValue();
        assertNull(state.message);
        assertEquals("e-pump-100", state.equipment.equipmentId);
        // The P-100 equipment is expected to carry at least four fields, the pump manual as its
        // first document, and templates.
        assertTrue(state.equipment.fieldList.size() >= 4);
        assertEquals("d-pump-manual", state.equipment.documents.get(0).documentId);
        assertNotNull(state.templates);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.equipmentLayout).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.titleText)).getText().toString().startsWith("P-100"));
    }

    /** Lays the list out and clicks the row whose view textId shows the text. */
    private static void tapRow(RecyclerView rows, int textId, String text) {
        // Measures and lays out the list at a fixed 480 by 800 pixels, since a RecyclerView has no
        // child views before a layout pass; only rows that fit in this height can be found.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // getText returns a CharSequence, so contentEquals compares the characters whatever
            // their class.
            if (text.contentEquals(((TextView) rows.getChildAt(i).findViewById(textId)).getText())) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        // Reached only when no laid-out row shows the text.
        throw new AssertionError("no row " + text);
    }

    /** Opens "My equipment" from the main screen's menu and the sheet of the row showing the code. */
    private EquipmentActivity fromMyEquipment(String code) throws InterruptedException {
        shadowOf(main).clickMenuItem(quickconnect.R.id.action_myequipment);
        ScannedEquipmentActivity list = Robolectric.buildActivity(ScannedEquipmentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(IdRes.scanned_equipment_list);
        // Waits for at least one row before laying out, because tapRow only sees rows that exist.
        SignedIn.await(() -> rows.getAdapter().getItemCount() > 0);
        tapRow(rows, resources.R.id.labelItemKey, code);
        // The sheet is started from the list activity, so its intent is taken from the list's
        // shadow, not main's.
        return sheet(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void myEquipmentListsTheScannedEquipmentAndOpensIt() throws Exception {
        // The code is scanned before the list is opened, since the list is expected to show
        // scanned equipment; this also sets main.
        open("P-100");
        EquipmentActivity activity = fromMyEquipment("P-100");
        assertEquals("e-pump-100", new ViewModelProvider(activity).get(EquipmentViewModel.class).getCurrentEquipment().equipmentId);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.equipmentLayout).getVisibility());
    }

    @Test
    public void equipmentWithNoParentSchemaOpensFromMyEquipment() throws Exception {
        open("V-7");
        EquipmentActivity activity = fromMyEquipment("V-7");
        EquipmentState state = new ViewModelProvider(activity).get(EquipmentViewModel.class).getStateLiveData().getValue();
        assertTrue(state.finished);
        assertEquals("e-valve-7", state.equipment.equipmentId);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.equipmentLayout).getVisibility());
    }

    @Test
    public void sheetOpenedByItsIdsSurvivesARecreate() throws Exception {
        EquipmentActivity scanned = open("P-100");
        // The scanned equipment's schema id is passed with its id, so the sheet opens by ids
        // rather than by a typed code.
        String schemaId = new ViewModelProvider(scanned).get(EquipmentViewModel.class).getCurrentEquipment().entitySchemaId;
        EquipmentActivity.startWithEquipment(main, schemaId, "e-pump-100", false);
        // Keeps the ActivityController, which sheet does not return, so that the sheet can be
        // recreated later; the waits that follow repeat those of sheet.
        ActivityController<EquipmentActivity> sheet = Robolectric.buildActivity(EquipmentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        EquipmentViewModel model = new ViewModelProvider(sheet.get()).get(EquipmentViewModel.class);
        SignedIn.await(() -> model.getStateLiveData().getValue() != null && model.getStateLiveData().getValue().finished);
        int[] rounds = {0};
        SignedIn.await(() -> ++rounds[0] > 20);
        // Turning the device: the sheet loads again with its ids and the code it now shows.
        sheet.recreate();
        // Checked straight after recreate, so the equipment layout must be visible again without
        // another wait.
        assertEquals(View.VISIBLE, sheet.get().findViewById(R.id.equipmentLayout).getVisibility());
    }

    @Test
    public void historyRowOpensThePastFormWithItsValues() throws Exception {
        EquipmentActivity activity = open("P-100");
        // The history row's title carries the value that the past form recorded, 3.1 bar.
        tapRow(activity.findViewById(IdRes.history_list), resources.R.id.recordItemTitle, "Pressure 3.1 bar");
        FormActivity form = Robolectric.buildActivity(FormActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Waits until both the form fragment and its form manager exist before reading values.
        SignedIn.await(() -> form.getFormFragment() != null && ((FormFragment) form.getFormFragment()).getFormManager() != null);
        // The pressure field's value, read as text, must match the recorded 3.1.
        assertEquals("3.1", ((FormFragment) form.getFormFragment()).getFormManager().getFormContext().getValAsText("pressure"));
    }

    @Test
    public void openedDocumentStaysListed() throws Exception {
        EquipmentActivity activity = open("P-100");
        RecyclerView documents = activity.findViewById(IdRes.equipmentList);
        tapRow(documents, resources.R.id.recordItemTitle, "Pump manual");
        // The system runs the transfer service the app started; its answer reaches the sheet.
        SignedIn.await(() -> shadowOf(app).peekNextStartedService() != null);
        // The peek above leaves the service intent queued, so it can be taken here.
        Intent started = shadowOf(app).getNextStartedService();
        // Creates the service and delivers one start command (flags 0, start id 1), as the system
        // would.
        Robolectric.buildService(QuickConnectTransferService.class, started).create().startCommand(0, 1);
        // The sheet opens the document in a viewer (download and answer may take a while), and keeps it listed.
        Intent[] viewer = {null};
        // Any single await may end without a started activity, so up to four tries are made, and
        // the one-element array carries the intent out of the lambda.
        for (int i = 0; i < 4 && viewer[0] == null; i++) {
            SignedIn.await(() -> (viewer[0] = shadowOf(activity).getNextStartedActivity()) != null);
        }
        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        // The document list still holds its one entry after the viewer was opened.
        assertEquals(1, documents.getAdapter().getItemCount());
    }
}
