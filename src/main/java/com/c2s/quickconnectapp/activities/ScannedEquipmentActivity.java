/*
 * Shows the equipment summaries from the view model as a list of labels and opens the equipment
 * screen when one is tapped. onCreate binds the views, sets the toolbar title and avatar, and
 * attaches a LabelAdapter that reports clicks back to this activity through ActivityListener. It
 * then observes the view model's equipment LiveData just once. That single result either fills the
 * adapter or shows the empty-state text. Of the listener callbacks, only onLabelClicked does
 * anything; the rest are empty.
 */
package com.c2s.quickconnectapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.forms.ui.LabelAdapter;
import app.AppStrings;
import res.IdRes;
import app.resources3.LayoutRes;
import app.formdata.DocumentRef;
import items.ChoiceItem;
import items.ConnectionItem;
import items.EquipmentSummary;
import items.FormHistorySummary;
import model.InboxItem;
import listeners.ActivityListener;
import app.crashlog.CrashLogger;
import app.velsatro.EquipmentViewModel;

public class ScannedEquipmentActivity extends QuickConnectBaseActivity implements ActivityListener {

    /**
     * Extra key used by startWithIntent to carry the equipment id from a caller's intent into the
     * launch intent.
     */
    private static String EQUIPMENT_ID_KEY = "KEY_CODE_EQUIPMENT_ID";

    private RecyclerView equipmentList;
    private TextView titleView;
    private ImageView headerImage;
    /**
     * Built with this activity as both its context and its click listener, so label taps come back
     * to onLabelClicked.
     */
    private LabelAdapter adapter;
    private TextView emptyView;

    /**
     * Launch the ScannedEquipmentActivity
     *
     * @param context
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ScannedEquipmentActivity.class);
        context.startActivity(intent);
    }

    /**
     * Launch the activity passing the equipment provided as extra
     *
     * @param context
     */
    public static void startWithIntent(Context context, Intent intent) {
        Intent startIntent = new Intent(context, ScannedEquipmentActivity.class);
        // The extra is copied only when the source intent has it; otherwise the launch is the same
        // as start().
        if(intent.hasExtra(EQUIPMENT_ID_KEY)) {
            startIntent.putExtra(EQUIPMENT_ID_KEY, intent.getStringExtra(EQUIPMENT_ID_KEY));
        }

        context.startActivity(startIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_scanned_equipment);

        equipmentList = findViewById(IdRes.scanned_equipment_list);
        titleView = findViewById(IdRes.toolbar_title);
        headerImage = findViewById(IdRes.toolbar_avatar);
        emptyView = findViewById(IdRes.empty_list_text);

        setupToolbar(false);
        titleView.setText(getApplicationContext().getText(AppStrings.scanned_equipment_title));

        adapter = new LabelAdapter(this, this);

        equipmentList.setLayoutManager(new LinearLayoutManager(this));
        equipmentList.setAdapter(adapter);
        // Tells the RecyclerView that its own size does not depend on the adapter contents, so a
        // new label list does not force a relayout of the list bounds.
        equipmentList.setHasFixedSize(true);
        setUserAvatar(headerImage);

        // get the view model
        final ScannedEquipmentActivity activity = this;
        EquipmentViewModel viewModel = new ViewModelProvider(this).get(EquipmentViewModel.class);
        if(viewModel != null) {

            // read the equipment list
            final LiveData<List<EquipmentSummary>> liveData = viewModel.getEquipmentList();
            if(liveData != null) {
                // The observer is tied to this activity's lifecycle and removes all of this
                // activity's observers after its first callback. Later updates to the list are
                // therefore not shown until the activity is created again.
                liveData.observe(activity, new Observer<List<EquipmentSummary>>() {
                    @Override
                    public void onChanged(List<EquipmentSummary> equipments) {
                        // A non-empty list hides the empty text and replaces the adapter labels.
                        // An empty list only swaps visibility and leaves the adapter as it was.
                        // INVISIBLE keeps each view's layout space, unlike GONE.
                        if(equipments.size() != 0) {
                            // set the data in the adapter
                            equipmentList.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.INVISIBLE);
                            adapter.setLabels(equipments);
                        } else {
                            equipmentList.setVisibility(View.INVISIBLE);
                            emptyView.setVisibility(View.VISIBLE);
                        }

                        // stop observing after the first result
                        liveData.removeObservers(activity);
                    }
                });
            } else {
                // Reached when the view model returns no LiveData. The list and empty text then
                // keep their initial layout visibility.
                CrashLogger.getInstance().logInfo(logTag, "Pas de viewModel récupéré sur notre activité host");
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // nothing for this activity
        return false;
    }

    @Override
    public void onFormSelected(ChoiceItem choice) {
        // nothing for this activity
    }

    @Override
    public void openInboxItemById(String messageKey) {
        // nothing for this activity
    }

    /**
     * Opens the equipment with its schema id and id. The last argument is always false from this
     * screen.
     */
    @Override
    public void onLabelClicked(EquipmentSummary equipment) {
        // start the equipment activity
        EquipmentActivity.startWithEquipment(this, equipment.entitySchemaId, equipment.id, false);
    }

    @Override
    public void openInboxItem(InboxItem inboxItem) {
        // nothing for this activity
    }

    @Override
    public void onHistoryClicked(FormHistorySummary formLabel) {
        // nothing for this activity
    }

    @Override
    public void onDocumentSelected(DocumentRef documentRef) {
        // nothing for this activity
    }

    @Override
    public void onEntryAction(ConnectionItem item, boolean connected) {
        // nothing for this activity
    }
}
