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


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        assertTrue(SignedIn.signIn(app) instanceof SignInResponse);
    }

    /** Types the code on the scanner the main screen shows at start, and opens the sheet it starts. */
    private EquipmentActivity open(String typed) throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] rounds = {0};
        SignedIn.await(() -> ++rounds[0] > 200 && !QuickConnectWebAPIController.isSynchroLocked());
        assertTrue(main.findViewById(IdRes.code_input).isShown());
        assertFalse(main.findViewById(IdRes.tab_layout).isShown());
        ((EditText) main.findViewById(IdRes.code_input)).setText(typed);
        main.findViewById(IdRes.submit_code).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EquipmentActivity.class.getName(), intent.getComponent().getClassName());
        return sheet(intent);
    }

    /** Starts the sheet and waits for the last state. */
    private EquipmentActivity sheet(Intent intent) throws InterruptedException {
        EquipmentActivity activity = Robolectric.buildActivity(EquipmentActivity.class, intent).setup().get();
        EquipmentViewModel model = new ViewModelProvider(activity).get(EquipmentViewModel.class);
        SignedIn.await(() -> model.getStateLiveData().getValue() != null && model.getStateLiveData().getValue().finished);
        // The last state is posted just after it is marked finished.
        int[] rounds = {0};
        SignedIn.await(() -> ++rounds[0] > 20);
        return activity;
    }

    @Test
    public void typedCodeShowsTheSheetAndAnUnknownCodeTheError() throws Exception {
        EquipmentActivity unknown = open("NOPE-1");
        TextView error = unknown.findViewById(R.id.errorText);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(error.getText().length() > 0);
        assertEquals(View.GONE, unknown.findViewById(R.id.equipmentLayout).getVisibility());

        EquipmentActivity activity = open("P-100");
        EquipmentState state = new ViewModelProvider(activity).get(EquipmentViewModel.class).getStateLiveData().getValue();
        assertNull(state.message);
        assertEquals("e-pump-100", state.equipment.equipmentId);
        assertTrue(state.equipment.fieldList.size() >= 4);
        assertEquals("d-pump-manual", state.equipment.documents.get(0).documentId);
        assertNotNull(state.templates);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.equipmentLayout).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.titleText)).getText().toString().startsWith("P-100"));
    }

    @Test
    public void myEquipmentListsTheScannedEquipmentAndOpensIt() throws Exception {
        open("P-100");
        shadowOf(main).clickMenuItem(quickconnect.R.id.action_myequipment);
        ScannedEquipmentActivity list = Robolectric.buildActivity(ScannedEquipmentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(IdRes.scanned_equipment_list);
        SignedIn.await(() -> rows.getAdapter().getItemCount() > 0);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        View row = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("P-100".contentEquals(((TextView) rows.getChildAt(i).findViewById(resources.R.id.labelItemKey)).getText())) row = rows.getChildAt(i);
        }
        row.performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals("e-pump-100", next.getStringExtra("KEY_EQUIPMENT_ID"));
        EquipmentActivity activity = sheet(next);
        assertEquals("e-pump-100", new ViewModelProvider(activity).get(EquipmentViewModel.class).getCurrentEquipment().equipmentId);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.equipmentLayout).getVisibility());
    }
}
