/*
 * Shows one piece of equipment in a tabbed pager (info, documents, history, plus a form-type tab
 * in landscape) and, in portrait, in a collapsible bottom sheet. The equipment is found either by
 * schema and equipment id or by code alone. These values come from the launch intent or from saved
 * state, and the equipment is loaded through EquipmentViewModel. Each EquipmentState it emits
 * either shows its message or fills the title and choice list and records the loaded ids. Those
 * ids are used later when a form is chosen and are written back in onSaveInstanceState, so
 * onCreate must read them before loadEquipment runs.
 */
package com.c2s.quickconnectapp.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.forms.ui.ChoiceAdapter;
import app.forms.ui.FormPagerAdapter;

import app.AppComponent;
import app.R;

import com.c2s.quickconnectapp.fragments.EquipmentFragment;
import com.c2s.quickconnectapp.fragments.EquipmentListFragment;
import com.c2s.quickconnectapp.fragments.EquipmentSummaryFragment;
import com.c2s.quickconnectapp.fragments.QCEquipmentHistoriqueFragment;
import com.c2s.quickconnectapp.utils.LockableBottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;

import app.crashlog.CrashLogger;

import app.support.DownloadCache;

import items.ChoiceItem;
import items.ConnectionItem;
import items.EquipmentSummary;
import items.FormHistorySummary;
import model.InboxItem;

import listeners.ActivityListener;

import app.formdata.DocumentRef;
import app.formdata.EquipmentRecord;

import state.EquipmentState;

import app.transfer.TransferCounters;

import util.IntegerConverter;

import app.velsatro.EquipmentViewModel;

public class EquipmentActivity extends QuickConnectBaseActivity implements ActivityListener {

    /**
     * onActivityResult finishes this activity only when a result arrives with this request code
     * together with RESULT_CODE_CLOSE.
     */
    public static int REQUEST_CODE_CLOSE = 42;
    public static int RESULT_CODE_CLOSE = 7;
    /**
     * These keys are shared by the launch intent extras and the saved instance state, so
     * startWithCode, startWithEquipment, onCreate and onSaveInstanceState must keep using the same
     * strings.
     */
    private static String SCHEMA_ID_KEY = "KEY_SCHEMA_ID";
    private static String EQUIPMENT_ID_KEY = "KEY_EQUIPMENT_ID";
    private static String CODE_EQUIPMENT_ID_KEY = "KEY_CODE_EQUIPMENT_ID";
    private static String ERROR_MESSAGE_KEY = "KEY_ERROR_MESSAGE";
    private static String SCANNED_EQUIPMENT_KEY = "KEY_SCANNED_EQUIPMENT";
    LinearLayout equipmentLayout;
    TextView errorText;
    ImageView expandButton;
    LinearLayout bottomSheetLayout;
    private EquipmentSummaryFragment infoFragment;
    private EquipmentFragment documentsFragment;
    private EquipmentListFragment formsFragment;
    private QCEquipmentHistoriqueFragment historyFragment;
    private EquipmentViewModel viewModel;
    private String equipmentId;
    private String schemaId;
    private String errorMessage;
    private String codeEquipmentId;
    /**
     * Only toggleBottomSheet changes this flag, and it is not saved, so a recreated activity
     * starts collapsed, matching the STATE_COLLAPSED set in onCreate.
     */
    private boolean isSheetExpanded = false;
    /**
     * Defaults to true, so a launch through startWithCode, which adds no scanned flag, is treated
     * as scanned; when the extra is present, its value is used instead.
     */
    private boolean scannedEquipment = true;
    /**
     * Assigned only in portrait; toggleBottomSheet dereferences it and so relies on the portrait
     * branch having run.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    private ImageView loadingImage;
    private ChoiceAdapter equipmentAdapter;

    @SuppressLint({"CutPasteId", "WrongViewCast"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.equipment);

        /* disable nested scrolling on the root layout */
        LinearLayout topView = (LinearLayout) ((ViewGroup) getWindow().getDecorView()).getChildAt(0);
        topView.setNestedScrollingEnabled(false);

        equipmentLayout = findViewById(R.id.equipmentLayout);
        loadingImage = findViewById(R.id.loadingImage);
        errorText = findViewById(R.id.errorText);
        expandButton = findViewById(R.id.expandButton);
        bottomSheetLayout = findViewById(R.id.bottomSheetLayout);

        viewModel = new ViewModelProvider(this).get(EquipmentViewModel.class);

        // On first creation the error text stays visible and the equipment layout hidden until the
        // first EquipmentState arrives; ids are read only from extras that are present, so a
        // code-only launch leaves schemaId and equipmentId null.
        if (savedInstanceState == null) {
            errorText.setVisibility(View.VISIBLE);
            equipmentLayout.setVisibility(View.INVISIBLE);

            Intent intent = getIntent();
            if (intent.hasExtra(SCHEMA_ID_KEY))
                schemaId = intent.getStringExtra(SCHEMA_ID_KEY);
            if (intent.hasExtra(EQUIPMENT_ID_KEY))
                equipmentId = intent.getStringExtra(EQUIPMENT_ID_KEY);
            if (intent.hasExtra(CODE_EQUIPMENT_ID_KEY))
                codeEquipmentId = intent.getStringExtra(CODE_EQUIPMENT_ID_KEY);
            if (intent.hasExtra(SCANNED_EQUIPMENT_KEY))
                scannedEquipment = intent.getBooleanExtra(SCANNED_EQUIPMENT_KEY, false);


        } else {
            // On recreation the saved errorMessage decides in loadEquipment whether to show the
            // error again or to reload; after a successful load it was saved as an empty string,
            // so a rotation reloads.
            equipmentId = savedInstanceState.getString(EQUIPMENT_ID_KEY);
            codeEquipmentId = savedInstanceState.getString(CODE_EQUIPMENT_ID_KEY);
            scannedEquipment = savedInstanceState.getBoolean(SCANNED_EQUIPMENT_KEY, true);
            schemaId = savedInstanceState.getString(SCHEMA_ID_KEY);
            errorMessage = savedInstanceState.getString(ERROR_MESSAGE_KEY);
            errorText.setVisibility(View.VISIBLE);
            equipmentLayout.setVisibility(View.GONE);
        }

        setUserAvatar(loadingImage);
        setupToolbar(false);

        ViewPager viewPager = findViewById(R.id.viewPager);
        // setupViewPager also sets bottomSheetLayout visibility by orientation, so
        // bottomSheetLayout must already be found before this call.
        setupViewPager(viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        /* Bottom sheet for equipments list */
        bottomSheetLayout.setNestedScrollingEnabled(false);
        int orientation = getResources().getConfiguration().orientation;
        // Only portrait gets a BottomSheetBehavior: its peek height is the peekHeight integer
        // resource taken as dp and converted to pixels, and the sheet starts collapsed; after
        // that, the expand button changes its state in code.
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
            bottomSheetBehavior.setPeekHeight(IntegerConverter.dpToPx(getResources().getInteger(R.integer.peekHeight)));
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            if (bottomSheetBehavior instanceof LockableBottomSheetBehavior) {
                ((LockableBottomSheetBehavior) bottomSheetBehavior).setLocked(true);
            }
        }

        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleBottomSheet();
            }
        });

        equipmentAdapter = new ChoiceAdapter(this);
        RecyclerView equipmentListView = findViewById(R.id.recyclerView);
        equipmentListView.setAdapter(equipmentAdapter);
        equipmentListView.setLayoutManager(new LinearLayoutManager(this));
        equipmentListView.setHasFixedSize(true);

        // Runs last because onEquipmentChanged feeds state.choices into equipmentAdapter, which
        // must already exist.
        loadEquipment();
    }

    /**
     * Flips between collapsed and expanded and swaps the button icon to match: expand-less while
     * collapsed, expand-more while expanded.
     */
    private void toggleBottomSheet() {
        if (isSheetExpanded) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            expandButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_expand_less_black_24dp, null));
            isSheetExpanded = false;
        } else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            expandButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_expand_more_black_24dp, null));
            isSheetExpanded = true;
        }
    }

    /**
     * Null states are ignored. A non-empty message wins over any equipment in the same state.
     * showAvatar is only honoured on the non-error path.
     */
    private void onEquipmentChanged(EquipmentState state) {
        if (state == null)
            return;

        if (!TextUtils.isEmpty(state.message)) {
            this.errorMessage = state.message;

            equipmentLayout.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(errorMessage);
            CrashLogger.getInstance().logNotice(logTag,  String.format("onEquipmentActivityDataChange : %1$s", errorMessage));

        } else {
            if (state.equipment != null) {
                this.errorMessage = "";
                EquipmentRecord equipment = state.equipment;
                // Ids are taken from the loaded record, so a launch by code alone still ends with
                // equipmentId and schemaId set for onFormSelected and the saved state.
                this.equipmentId = equipment.equipmentId;
                this.schemaId = equipment.entitySchemaId;
                this.codeEquipmentId = equipment.equipmentCode;

                if (equipmentLayout != null) {
                    equipmentLayout.setVisibility(View.VISIBLE);
                }

                if (errorText != null) {
                    errorText.setVisibility(View.GONE);
                }

                TextView titleText = findViewById(R.id.titleText);
                if (titleText != null) {
                    // The title is the equipment code plus an underscore and the app suffix when
                    // one exists, e.g. code A12 with suffix X gives A12_X; with an empty suffix
                    // the bare code is shown.
                    String suffixString = AppComponent.getSuffix();
                    String codeEquipment = equipment.equipmentCode;
                    if (!TextUtils.isEmpty(suffixString))
                        codeEquipment += "_" + suffixString;

                    titleText.setText(codeEquipment);
                }

                if (equipmentAdapter != null)
                    equipmentAdapter.setChoices(state.choices);

                CrashLogger.getInstance().logNotice(logTag,  String.format("onEquipmentActivityDataChange : %1$s", "chargement effectué"));

            } else {
                CrashLogger.getInstance().logNotice(logTag,  String.format("onEquipmentActivityDataChange : %1$s", "pas d'équipement chargé"));
            }

            if (state.showAvatar)
                setUserAvatar(loadingImage);
        }
    }

    /**
     * A saved error message is shown again without asking the view model. Otherwise the load
     * starts with whichever ids are set, and the observer removes itself after the first state
     * marked finished, so later emissions never reach onEquipmentChanged.
     */
    private void loadEquipment() {
        if (!TextUtils.isEmpty(errorMessage)) {
            equipmentLayout.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(errorMessage);

        } else {
            // Captured because inside the anonymous Observer, 'this' is the observer, while
            // removeObservers needs the activity as lifecycle owner.
            EquipmentActivity activity = EquipmentActivity.this;
            LiveData<EquipmentState> liveData = viewModel.loadEquipment(schemaId, equipmentId, codeEquipmentId, scannedEquipment);
            liveData.observe(this, new Observer<EquipmentState>() {
                @Override
                public void onChanged(EquipmentState state) {
                    onEquipmentChanged(state);
                    if (state.finished)
                        liveData.removeObservers(activity);
                }
            });
        }
    }

    /**
     * Each fragment is first looked up by its pager tag and reused, so after recreation the
     * instances the FragmentManager restored are kept rather than duplicated; tab order is Info,
     * Documents, Historique, then the landscape-only form-type tab.
     */
    private void setupViewPager(ViewPager viewPager) {

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FormPagerAdapter formPagerAdapter = new FormPagerAdapter(supportFragmentManager);

        // info tab
        infoFragment = (EquipmentSummaryFragment) supportFragmentManager.findFragmentByTag(makeViewPagerTag(viewPager.getId(), EquipmentSummaryFragment.pageId5));
        if(infoFragment == null)
            infoFragment = new EquipmentSummaryFragment();
        formPagerAdapter.addFragment(infoFragment, "Info");

        // documents tab
        documentsFragment = (EquipmentFragment) supportFragmentManager.findFragmentByTag(makeViewPagerTag(viewPager.getId(), EquipmentFragment.pageId3));
        if(documentsFragment == null) {
            documentsFragment = new EquipmentFragment();
        }

        formPagerAdapter.addFragment(documentsFragment, "Documents");

        // history tab
        historyFragment = (QCEquipmentHistoriqueFragment) supportFragmentManager.findFragmentByTag(makeViewPagerTag(viewPager.getId(), QCEquipmentHistoriqueFragment.defaultFragmentId));
        if(historyFragment == null) {
            historyFragment = new QCEquipmentHistoriqueFragment();
        }
        formPagerAdapter.addFragment(historyFragment, "Historique");

        /* check mode if horizontal */
        int orientation = getResources().getConfiguration().orientation;
        // Landscape adds a fourth tab with the form-type list and hides the bottom sheet; portrait
        // shows the sheet instead.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            formsFragment = (EquipmentListFragment) supportFragmentManager.findFragmentByTag(makeViewPagerTag(viewPager.getId(), EquipmentListFragment.pageId4));
            if(formsFragment == null)
                formsFragment = new EquipmentListFragment();
            formPagerAdapter.addFragment(formsFragment, "Formulaires type");

            /* hide bottom sheet */
            bottomSheetLayout.setVisibility(View.GONE);

        } else {
            bottomSheetLayout.setVisibility(View.VISIBLE);
        }

        formPagerAdapter.titlesEnabled = true;

        viewPager.setAdapter(formPagerAdapter);
        // With at most four tabs, a limit of three keeps every page attached: from the first tab
        // the fourth is exactly three pages away.
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * Launch by code only: schemaId and equipmentId stay unset until the loaded record supplies
     * them, and scannedEquipment keeps its default of true.
     */
    public static void startWithCode(Context context, String code) {
        Intent intent = new Intent(context, EquipmentActivity.class);
        intent.putExtra(CODE_EQUIPMENT_ID_KEY, code);
        context.startActivity(intent);
    }

    /**
     * Launch by ids, with the scanned flag passed through to the view model load in loadEquipment.
     */
    public static void startWithEquipment(Context context, String schemaId, String equipmentId, boolean scannedEquipment) {
        Intent intent = new Intent(context, EquipmentActivity.class);
        intent.putExtra(EQUIPMENT_ID_KEY, equipmentId);
        intent.putExtra(SCHEMA_ID_KEY, schemaId);
        intent.putExtra(SCANNED_EQUIPMENT_KEY, scannedEquipment);

        context.startActivity(intent);
    }

    @Override
    protected void showTransferError(Context context, Intent intent) {
        // The documents tab is filtered to the transferred document before the base class handles
        // the error; documentsFragment is assigned in setupViewPager during onCreate, in either
        // orientation.
        String documentId = intent.getStringExtra("com.c2s.quickconnect.service.TRANSFER_DOCUMENTID");
        documentsFragment.setFilter(documentId);

        super.showTransferError(context, intent);
    }

    @Override
    protected void openTransferredFile(Intent intent) {
        // Same document filter as in showTransferError, applied before the base class opens the
        // file.
        String documentId = intent.getStringExtra("com.c2s.quickconnect.service.TRANSFER_DOCUMENTID");
        documentsFragment.setFilter(documentId);

        super.openTransferredFile(intent);
    }

    /* POUR LHISTORIQUE ---------------------- */

    @Override
    public void openInboxItemById(String url) {

    }

    @Override
    public void openInboxItem(InboxItem inboxItem) {
    }

    @Override
    public void onEntryAction(ConnectionItem connectionItem, boolean isScan) {

    }

    @Override
    public void onHistoryClicked(FormHistorySummary formHistorySummary) {
        // Opening requires a non-empty formId. A null summary or missing identifier is
        // only logged.
        boolean isFormId = formHistorySummary != null && !TextUtils.isEmpty(formHistorySummary.formId);
        if(isFormId) {
            FormActivity.start(this, formHistorySummary.id, formHistorySummary.stringExtract, -1, null, null, true, false, 2, null, null, false, null, null);
        } else {
            CrashLogger.getInstance().logInfo(logTag, "Impossible d'ouvrir une déclaration : pas d'Id de formulaire");
        }
    }

    @Override
    public void onDocumentSelected(DocumentRef document) {
        DownloadCache downloadCache = new DownloadCache();
        // Starts a download of the selected document from its parsed storage URI, counted through
        // the shared TransferCounters counter.
        downloadCache.startDownload(this, document.documentId, Uri.parse(document.storageUri), TransferCounters.counter);
    }

    @Override
    public void onLabelClicked(EquipmentSummary equipment) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishes only for this request and result pair; the base class still receives every
        // result afterwards.
        if (requestCode == REQUEST_CODE_CLOSE && resultCode  == RESULT_CODE_CLOSE) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void handleNewScanIntent(Intent intent) {
    }

    /* options menu -------------------- */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    /* GESTION DU CHOIX DU FORMULAIRE */

    @Override
    public void onFormSelected(ChoiceItem choice) {
        // The record comes from the view model, while equipmentId and schemaId are the fields last
        // set by onEquipmentChanged or read at launch; with no record yet, no form opens and the
        // attempt is logged.
        EquipmentRecord equipment = viewModel.getCurrentEquipment();
        if (equipment != null) {
            String bindings = equipment.toBindingData();
            FormActivity.start(this, choice.formId, choice.formName, choice.scanMode, bindings, null, false, true, 0, equipmentId, schemaId, false, null, null);
        } else {
            CrashLogger.getInstance().logInfo(logTag, "openForm en erreur : pas d'équipemet pour lancer le formulaire");
        }
    }

    // Recharge lorsque l'écran passe en mode paysage ou portrait.
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, which already read these values and started loading, so this only
        // refreshes the fields and the error text; the scanned flag is not read here.
        super.onRestoreInstanceState(savedInstanceState);

        if(savedInstanceState != null)
        {
            equipmentId = savedInstanceState.getString(EQUIPMENT_ID_KEY);
            schemaId = savedInstanceState.getString(SCHEMA_ID_KEY);
            errorMessage = savedInstanceState.getString(ERROR_MESSAGE_KEY);
            errorText.setText(errorMessage);
            codeEquipmentId = savedInstanceState.getString(CODE_EQUIPMENT_ID_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys match those read in onCreate and onRestoreInstanceState; isSheetExpanded is
        // not saved.
        outState.putString(EQUIPMENT_ID_KEY, equipmentId);
        outState.putBoolean(SCANNED_EQUIPMENT_KEY, scannedEquipment);
        outState.putString(SCHEMA_ID_KEY, schemaId);
        outState.putString(ERROR_MESSAGE_KEY, errorMessage);
        outState.putString(CODE_EQUIPMENT_ID_KEY, codeEquipmentId);
    }

}
