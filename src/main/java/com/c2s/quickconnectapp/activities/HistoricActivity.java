/*
 * Shows equipment history through a fragment declared in the layout. On first creation it starts
 * an equipment load through EquipmentViewModel, using the ids from the launch intent and a scanned
 * flag fixed to true. The error text stays visible until a state marked finished arrives, then it
 * hides and the observer is removed. Every ActivityListener callback here is an empty method.
 */
package com.c2s.quickconnectapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.R;

import com.c2s.quickconnectapp.fragments.QCEquipmentHistoriqueFragment;

import items.ChoiceItem;
import items.ConnectionItem;
import items.EquipmentSummary;
import items.FormHistorySummary;
import model.InboxItem;

import listeners.ActivityListener;

import app.formdata.DocumentRef;

import state.EquipmentState;

import app.velsatro.EquipmentViewModel;

public class HistoricActivity extends QuickConnectBaseActivity implements ActivityListener {

    private static String SCHEMA_ID_KEY = "KEY_SCHEMA_ID";
    private static String EQUIPMENT_ID_KEY = "KEY_EQUIPMENT_ID";
    private static String CODE_EQUIPMENT_ID_KEY = "KEY_CODE_EQUIPMENT_ID";
    private static String ERROR_MESSAGE_KEY = "KEY_ERROR_MESSAGE";
    TextView errorText;

    private QCEquipmentHistoriqueFragment historyFragment;
    private EquipmentViewModel viewModel;
    private String equipmentId;
    private String schemaId;
    private String errorMessage;
    private String codeEquipmentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.historic);

        errorText = findViewById(R.id.errorText);

        FragmentManager fragmentManager = getSupportFragmentManager();
        historyFragment = (QCEquipmentHistoriqueFragment) fragmentManager.findFragmentById(R.id.historyContainer);

        viewModel = new ViewModelProvider(this).get(EquipmentViewModel.class);

        // Only first creation starts a load; on recreation the ids and error message are restored,
        // no load is started and errorText visibility is not changed here.
        if (savedInstanceState == null) {
            errorText.setVisibility(View.VISIBLE);

            Intent intent = getIntent();
            if (intent.hasExtra(SCHEMA_ID_KEY))
                schemaId = intent.getStringExtra(SCHEMA_ID_KEY);
            if (intent.hasExtra(EQUIPMENT_ID_KEY))
                equipmentId = intent.getStringExtra(EQUIPMENT_ID_KEY);
            if (intent.hasExtra(CODE_EQUIPMENT_ID_KEY))
                codeEquipmentId = intent.getStringExtra(CODE_EQUIPMENT_ID_KEY);

            loadHistory();

        } else {
            equipmentId = savedInstanceState.getString(EQUIPMENT_ID_KEY);
            schemaId = savedInstanceState.getString(SCHEMA_ID_KEY);
            errorMessage = savedInstanceState.getString(ERROR_MESSAGE_KEY);

        }
    }

    /**
     * Called only from the first-creation path, where errorMessage is still null, so the load
     * branch runs; the observer reads only state.finished and ignores the rest of each state.
     */
    private void loadHistory() {
        if (!TextUtils.isEmpty(errorMessage)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(errorMessage);

        } else {
            // Captured because inside the anonymous Observer, 'this' is the observer, while
            // removeObservers needs the activity as lifecycle owner.
            HistoricActivity activity = HistoricActivity.this;
            LiveData<EquipmentState> liveData = viewModel.loadEquipment(schemaId, equipmentId, codeEquipmentId, true);
            liveData.observe(this, new Observer<EquipmentState>() {
                @Override
                public void onChanged(EquipmentState state) {
                    if (state.finished) {
                        errorText.setVisibility(View.GONE);
                        liveData.removeObservers(activity);
                    }

                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // codeEquipmentId is not saved, so a recreated instance gets back only the two ids and the
        // error message.
        outState.putString(EQUIPMENT_ID_KEY, equipmentId);
        outState.putString(SCHEMA_ID_KEY, schemaId);
        outState.putString(ERROR_MESSAGE_KEY, errorMessage);
    }

    /* pour ActivityListener -------- */

    @Override
    public void openInboxItemById(String barcode) {}

    @Override
    public void openInboxItem(InboxItem inboxItem) {}

    @Override
    public void onEntryAction(ConnectionItem connectionItem, boolean isEnabled) {}

    @Override
    public void onHistoryClicked(FormHistorySummary formHistorySummary) {}

    @Override
    public void onDocumentSelected(DocumentRef documentRef) {}

    @Override
    public void onLabelClicked(EquipmentSummary equipment) {}

    @Override
    public void onFormSelected(ChoiceItem choice) {}

}
