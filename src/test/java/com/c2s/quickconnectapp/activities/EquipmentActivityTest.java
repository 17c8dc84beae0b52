package com.c2s.quickconnectapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.c2s.quickconnect.QuickConnectApplication;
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
import testing.SignedIn;
import state.EquipmentState;

/** The equipment sheet of a code, as the scan tab opens it, against the replacement server. (Waits for the whole tree to build.) */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuickConnectApplication.class)
public class EquipmentActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        assertTrue(SignedIn.signIn(app) instanceof SignInResponse);
    }

    /** Opens the sheet as MainActivity does for a typed code, and waits for the last state. */
    private EquipmentActivity open(String typed) throws InterruptedException {
        Intent intent = new Intent(app, EquipmentActivity.class).putExtra("KEY_CODE_EQUIPMENT_ID", "##" + typed);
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
}
