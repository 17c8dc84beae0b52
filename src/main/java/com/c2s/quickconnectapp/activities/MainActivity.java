/*
 * Hosts the home screen: a tab pager with a scan page, a form-type list, an optional inbox page
 * and a history page. It sends scanned codes, inbox entries, history entries and chosen forms on
 * to the equipment, to-do, dialog-item and form screens. The inbox page exists only while hasInbox
 * is true, so the history tab is at index 3 with it and at index 2 without it. Choosing a form or
 * duplicating an entry first stores it in the pending fields and shows a dialog. The dialog
 * callbacks then open the form from those fields, which the saved state keeps across recreation.
 */
package com.c2s.quickconnectapp.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.c2s.quickconnectapp.api.SyncAdapter;
import com.c2s.quickconnectapp.api.SynchronizeRepositoryResponse;
import com.c2s.quickconnectapp.fragments.ConnectionsFragment;
import com.c2s.quickconnectapp.fragments.FormsListFragment;
import com.c2s.quickconnectapp.fragments.InboxFragment;
import com.c2s.quickconnectapp.services.notification.QCFirebaseMessagingService;
import com.google.android.material.tabs.TabLayout;

import app.forms.ui.FormPagerAdapter;
import app.core.BaseApplication;
import app.crashlog.CrashLogger;
import debug.DebugFlags;
import app.formdata.EditedForm;
import items.FormHistorySummary;
import listeners.ActivityListener;
import items.ChoiceItem;
import items.ConnectionItem;
import app.formdata.DocumentRef;
import items.EquipmentSummary;
import model.InboxItem;
import notify.ErrorNotifier;
import app.preferences.PreferenceStore;
import app.repository.FavoriteRepository;
import app.repository.PreferenceRepository;
import app.AppComponent;
import app.AppStrings;
import app.resources3.DrawableRes;
import res.IdRes;
import app.resources3.LayoutRes;
import res.MenuRes;
import app.ui2.HomeFragment;
import app.support.DialogHelper;
import app.support.FeatureIds;
import app.support.PathParts;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends ScannerActivity2 implements ActivityListener,View.OnClickListener {
	/**
	 * Identifiant du formulaire dont on essaie d'ouvrir la saisie
	 */
	private String pendingFormId;
	/**
	 * Name and type of the pending form, set together with pendingFormId; the type returns to -1
	 * once the form has been opened directly.
	 */
	private String pendingFormName;
	private int pendingFormType;	
	/**
	 * Id of the history entry to duplicate, set by onEntryAction and read by the value-7 branch of
	 * onItemSelected.
	 */
	private String pendingEditedDataId = null;
	/**
	 * Bundle keys under which onSaveInstanceState keeps the pending fields.
	 */
	static String keyFormIdToOpen="KEY_FORMID_TO_OPEN";
	static String keyFormNameToOpen="KEY_FORM_NAME_TO_OPEN";
	static String keyFormTypeToOpen="KEY_FORM_TYPE_TO_OPEN";
	static String keyEditedDataIdToDuplicate="KEY_ID_EDITED_DATA_TO_DUPLICATE";

	private HomeFragment scanFragment;
	private InboxFragment inboxFragment;
	private FormsListFragment formTypesFragment;
	private ConnectionsFragment historyFragment;
	private FormPagerAdapter pagerAdapter;

	/**
	 * Whether the inbox page is in the pager; it decides the tab count and positions and is
	 * refreshed from the features in onCreate and refreshFeatures.
	 */
	private boolean hasInbox=true;
	/**
	 * Last seen state of the form-types feature, compared in refreshFeatures so the forms page is
	 * rebuilt only when that state changes.
	 */
	private boolean formsEnabledLast=false;

	private TextView titleView;
	private ImageView logoView;
	private TabLayout tabLayout;
	private ViewPager viewPager;

	/**
	 * Action 1 comes from an inbox notification: params holds one inbox id or several joined by
	 * semicolons, e.g. "a;b" records both a and b as notified. Any other action, or none (-1),
	 * only refreshes the notifications.
	 */
	private void handleIntent(Intent intent){
		int i=intent.getIntExtra("key_execute_action",-1);
		String params=intent.getStringExtra("key_params_action");
		if(i>0){
			switch(i) {
				case 1:
					if(hasInbox) {
						// Index 2 is the inbox page, which exists only when hasInbox is true.
						viewPager.setCurrentItem(2);
					}
					if (!TextUtils.isEmpty(params)) {
						if (params.contains(";")){
							String[] itemsToAdd=params.split(";");
							for (String item : itemsToAdd) {
								PreferenceStore.addInboxIdFromNotification(this,item);
							}
						}
						else{
							PreferenceStore.addInboxIdFromNotification(this,params);
						}
					}
					// The inbox fragment is null when the inbox feature is off; until its view is made, its list
					// is still to be built and reads the notified ids then.
					if (inboxFragment != null && inboxFragment.getView() != null) {
						inboxFragment.resetList();
					}
					break;
			}
		}

		QCFirebaseMessagingService.refreshNotifications(AppComponent.getContext());
	}

	/**
	 * Icons follow the page order built in setupPager; without the inbox the history icon goes on
	 * index 2 instead of 3. This must run after tabLayout.setupWithViewPager, which recreates the
	 * tabs from the adapter without icons.
	 */
	private void setupTabs(){
		tabLayout.getTabAt(0).setIcon(DrawableRes.ic_tab_scan);
		tabLayout.getTabAt(1).setIcon(DrawableRes.ic_tab_forms);
		if(hasInbox){
			tabLayout.getTabAt(2).setIcon(DrawableRes.ic_tab_inbox);
		}
		tabLayout.getTabAt(2+(hasInbox?1:0)).setIcon(DrawableRes.ic_tab_history);
	}

	/**
	 * Builds a new adapter, reusing each page fragment the fragment manager still holds under its
	 * view pager tag (as after recreation) and creating one otherwise, so restored pages are not
	 * duplicated. The add order fixes the tab positions used elsewhere: scan 0, forms 1, inbox 2
	 * when enabled, history last.
	 */
	private void setupPager(ViewPager viewPager) {
		FragmentManager fragmentManager=getSupportFragmentManager();
		pagerAdapter=new FormPagerAdapter(fragmentManager);
		Fragment fragment= fragmentManager.findFragmentByTag(makeViewPagerTag(viewPager.getId(), HomeFragment.defaultFragmentId));
		if(fragment==null) {
			scanFragment = new HomeFragment();
		}
		else{
			scanFragment=(HomeFragment)fragment;
		}
		pagerAdapter.addFragment(scanFragment, "Scan");
		fragment= fragmentManager.findFragmentByTag(makeViewPagerTag(viewPager.getId(), FormsListFragment.listPageId));
		if(fragment==null){
			formTypesFragment = new FormsListFragment();
		}
		else{
			formTypesFragment=(FormsListFragment)fragment;
		}
		pagerAdapter.addFragment(formTypesFragment, "FormulairesTypes");
		if(hasInbox) {
			fragment= fragmentManager.findFragmentByTag(makeViewPagerTag(viewPager.getId(), InboxFragment.sectionId));
			if(fragment==null){
				inboxFragment = new InboxFragment();
			}
			else if (fragment instanceof InboxFragment){
				inboxFragment=(InboxFragment)fragment;
			}
			else{
				// A restored fragment of another type under that tag is removed before a new page
				// takes its place.
				fragmentManager.beginTransaction().remove(fragment).commit();
				inboxFragment = new InboxFragment();
			}
			pagerAdapter.addFragment(inboxFragment, "InboxItems");
		}
		fragment= fragmentManager.findFragmentByTag(makeViewPagerTag(viewPager.getId(), ConnectionsFragment.pageId2));
		if(fragment==null){
			historyFragment = new ConnectionsFragment();
		}
		else {
			if (fragment instanceof ConnectionsFragment) {
				historyFragment = (ConnectionsFragment) fragment;
			} else {
				fragmentManager.beginTransaction().remove(fragment).commit();
				historyFragment = new ConnectionsFragment();
			}
		}
		pagerAdapter.addFragment(historyFragment, "HistoriqueLocal");
		viewPager.setAdapter(pagerAdapter);
		// The limit is at least the page count minus one (4 pages with limit 4, 3 pages with limit
		// 3), so no page is destroyed while swiping.
		viewPager.setOffscreenPageLimit(3+(hasInbox?1:0));
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this be started from a context that is not an activity.
	 */
	public static void start(Context context){
		Intent intent=new Intent(context,MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Looks up, on a one-task worker thread, a stored edited form for the item's form and activity
	 * ids. If one exists, the item's stored value is cleared and the saved form opens in mode 1;
	 * otherwise the inbox item itself opens by its id in mode 3 with type -1. In both cases the
	 * item's id is dropped from the notified inbox ids.
	 */
	private void openInboxForm(final InboxItem item){
		final FavoriteRepository favoriteRepository =new FavoriteRepository();
		final PreferenceRepository preferenceRepository=new PreferenceRepository();

		final MainActivity host=this;
		ExecutorService executor=Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				EditedForm form = favoriteRepository.findByPair(item.formId ,item.activityId);
				if (form != null) {
					preferenceRepository.clearAsync(item.id);
					PreferenceStore.removeInboxIdFromNotification(host, item.id);
					FormActivity.start(host,form.editedFormId, form.formName, form.formType, null, null,false,true,1, null, null, false,null,null);
				} else {
					PreferenceStore.removeInboxIdFromNotification(host, item.id);
					FormActivity.start(host, item.id, item.subject, -1, null, null,false,true,3, null, null,false,null,null);
				}
			}
		});
		// shutdown lets the queued task finish and then ends the thread, so each call leaves no
		// executor running.
		executor.shutdown();
	}

	/**
	 * Handles a manually entered code: the text is prefixed with "##" and parsed with the flag set
	 * to true, and only a non-empty path leads to the equipment screen. A null code, or one with
	 * no path, shows the unrecognized-code error instead.
	 */
	@Override
	public void onCodeScanned(String resultText) {
		if(DebugFlags.DEBUG) {
			CrashLogger.getInstance().debug(logTag,"handleManuelResult");
		}
		if(resultText!=null) {
			resultText="##"+resultText;
			PathParts parts=new PathParts(resultText,true);
			if (!TextUtils.isEmpty(parts.getPath())) {
				// The scanner is stopped before the equipment screen is opened.
				stopScanner();
				EquipmentActivity.startWithCode(getHostActivity(), parts.getPath());
				return;
			}
		}
		String errorMsg = String.format(getString(AppStrings.unrecognized_code), resultText);
		ErrorNotifier.showError(this, logTag, errorMsg);	}

	/**
	 * Observes the stored value for the key only once: on the first change it opens the dialog
	 * item when the value is non-empty, then removes its observer, so later changes open nothing.
	 */
	@Override
	public void openInboxItemById(String dialogItemName) {
		final LiveData<String> liveData = new PreferenceRepository().observeValue(dialogItemName);
		liveData.observe(this, new Observer<String>() {
			@Override
			public void onChanged(String fileName) {
				if (!TextUtils.isEmpty(fileName)) {
					DialogItemDataActivity.start(MainActivity.this, fileName);
				}
				liveData.removeObservers(MainActivity.this);
			}
		});
	}

	/**
	 * Type 1 entries need a non-empty form id and open through openInboxForm. Type 2 entries open
	 * the to-do list when formId is null, else the form by the item's id in mode 3, so an empty
	 * form id counts as a form there. Other types are ignored.
	 */
	@Override
	public void openInboxItem(InboxItem item) {
		if (item == null) {
			CrashLogger.getInstance().error(logTag, "Impossible d'ouvrir l'\u00e9l\u00e9ment de la boite de r\u00e9ception : pas d'\u00e9l\u00e9ment");
		} else {
			switch (item.inboxType) {
				case 1:
					if (TextUtils.isEmpty(item.formId)) {
						String errorMsg = getString(AppStrings.inbox_item_without_form);
						ErrorNotifier.showError(this, logTag, errorMsg);
					} else {
						openInboxForm(item);
					}
					break;
				case 2:
					if (item.formId == null) {
						TodoListActivity.start(this, item.id, false);
					} else {
						PreferenceStore.removeInboxIdFromNotification(this, item.id);
						FormActivity.start(this, item.id, item.subject, -1, null, null,false,true,3, null, null, false,null,null);
					}
					break;
			}
		}
	}

	/**
	 * Parses scanner output without the prefix flag. A folder and name pair wins over a plain
	 * path: with both, the equipment opens by folder and name; with only a path, it opens by code;
	 * with neither, the error shows the raw text.
	 */
	@Override
	public void onCodeReceived(String resultText){
		if(DebugFlags.DEBUG) {
			CrashLogger.getInstance().debug(logTag,"handleResult="+ resultText);
		}
		PathParts parts=new PathParts(resultText,false);
		if(!TextUtils.isEmpty(parts.getName())&&!TextUtils.isEmpty(parts.getFolder())) {
			stopScanner();
			EquipmentActivity.startWithEquipment(getHostActivity(), parts.getFolder(), parts.getName(), true);
			return;
		}
		if(!TextUtils.isEmpty(parts.getPath())){
			stopScanner();
			EquipmentActivity.startWithCode(getHostActivity(), parts.getPath());
			return;
		}
		String errorMsg = String.format(getString(AppStrings.unrecognized_code), resultText);
		ErrorNotifier.showError(this, logTag, errorMsg);
	}

	@Override
	public boolean shouldShowNavigationIcon() {
		return true;
	}

	/**
	 * Shows the scan page when the base class reports at least one scanner and the form list
	 * otherwise. It then schedules a manual sync on this thread's looper, delayed by 10 seconds
	 * when the version code is -1 and by 1 ms otherwise.
	 */
	@Override
	public void startDefaultScanner(){
		super.startDefaultScanner();
		if(super.getScannerCount()>0) {
			viewPager.setCurrentItem(0);
		}
		else{
			viewPager.setCurrentItem(1);
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				SyncAdapter.startManualSync(false,true);
			}
		},BaseApplication.getVersionCode()==-1?10000:1);
	}

	/**
	 * With duplicateData the entry is only remembered in the pending fields and the retry dialog
	 * is shown; its value-7 choice in onItemSelected does the copy. Otherwise the entry opens
	 * directly in mode 1: dataState 2 gives readOnly true and the next flag false, and any other
	 * state gives the reverse.
	 */
	@Override
	public void onEntryAction(ConnectionItem item, boolean duplicateData) {
		if (duplicateData) {
			pendingEditedDataId=item.id;
			pendingFormType=item.formType;
			pendingFormId=item.formId;
			pendingFormName=item.name;
			DialogHelper.showRetryDialog(this);
		} else {
			if (item != null && !TextUtils.isEmpty(item.formId)) {
				boolean readOnly=item.dataState==2;
				FormActivity.start(this, item.id,item.name , item.formType, null, null,readOnly,!readOnly,1, null, null, false,null,null);
			} else {
				CrashLogger.getInstance().error(logTag, "Impossible d'ouvrir une d\u00e9claration : pas d'Id de formulaire");
			}
		}
	}

	@Override
	public void onDocumentSelected(DocumentRef documentRef) {

	}

	@Override
	public void onHistoryClicked(FormHistorySummary eventRef) {

	}

	/**
	 * Value 7 is the retry dialog's choice. On a worker thread it loads the stored edited form for
	 * pendingEditedDataId, passes its internal data and master id along, and opens the form in
	 * mode 6. If no form is found, those two values stay null and the form still opens. Other
	 * values go to the base class.
	 */
	@Override
	public boolean onItemSelected(DialogInterface dlg, int value, final int ctx) {
		switch(value) {
			case 7:
				FavoriteRepository favoriteRepository=new FavoriteRepository();
				final MainActivity host=this;
				ExecutorService executor=Executors.newSingleThreadExecutor();
				executor.execute(new Runnable() {
					@Override
					public void run() {
						if (pendingEditedDataId != null) {
							EditedForm form = favoriteRepository.findById(pendingEditedDataId);
							String internalData = null;
							String internalDataId = null;
							if (form != null) {
								internalData = form.internalData;
								internalDataId = form.masterId;
							}
							FormActivity.start(host, pendingEditedDataId, pendingFormName, pendingFormType, null, null,false,true,6,internalData,internalDataId,true, null, null);
						}
					}
				});
				executor.shutdown();
				return true;
		}
		return super.onItemSelected(dlg,value,ctx);
	}

	/**
	 * Re-reads the features after a sync; with no feature list yet, the inbox counts as enabled.
	 */
	protected void refreshFeatures() {
		final boolean inboxEnabled=(BaseApplication.getFeatures()!=null)?BaseApplication.hasFeature(FeatureIds.INBOX):true;
		boolean formsEnabled=BaseApplication.hasFeature(FeatureIds.FORM_TYPES);
		// A change in the form-types feature rebuilds the forms page and re-binds the tabs, and
		// setupTabs must follow because re-binding drops the icons.
		if(formsEnabled!=formsEnabledLast){
			formTypesFragment = new FormsListFragment();
			pagerAdapter.replaceFragment(formTypesFragment);
			tabLayout.setupWithViewPager(viewPager);
			setupTabs();
			formsEnabledLast=BaseApplication.hasFeature(FeatureIds.FORM_TYPES);
		}
		// Stops here when the inbox state is unchanged; otherwise hasInbox is updated first,
		// because setupPager, setupTabs and the page limit all read it.
		if(inboxEnabled==hasInbox){
			return;
		}
		hasInbox=inboxEnabled;
		if(hasInbox) {
			inboxFragment = new InboxFragment();
			pagerAdapter.insertFragment(inboxFragment, "InboxItems");
		}
		else{
			pagerAdapter.removeFragment();
		}
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
		// setupPager then replaces the adapter with a fresh one built from the fragment manager's
		// tagged pages and the new hasInbox.
		setupPager(viewPager);
		setupTabs();
		viewPager.setOffscreenPageLimit(3+(hasInbox?1:0));
	}

	public TabLayout getTabLayout(){
		return tabLayout;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * The menu image and the toolbar sync button both start a synchronization.
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case quickconnect.R.id.MenuImage:
			case IdRes.toolbar_sync:
				startSynchronization();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_main);
		titleView=findViewById(IdRes.toolbar_title);
		logoView=findViewById(IdRes.toolbar_logo);
		tabLayout = findViewById(IdRes.tab_layout);
		viewPager = findViewById(IdRes.view_pager);
		// The feature flags are read before setupPager and setupTabs, which size the pager from
		// hasInbox.
		hasInbox=BaseApplication.hasFeature(FeatureIds.INBOX);
		formsEnabledLast=BaseApplication.hasFeature(FeatureIds.FORM_TYPES);
		setupToolbar(false);
		titleView.setText(AppComponent.getDisplayName());
		stopNfcIfActive();
		setUserAvatar(logoView);
		setupPager(viewPager);
		tabLayout.setupWithViewPager(viewPager);
		setupTabs();
		// When launched with the key_from_application extra, the forms tab is selected; if no
		// application key is set, a toast is shown and the activity is finished.
		boolean isInvoked=!TextUtils.isEmpty(getIntent().getStringExtra("key_from_application"));
		if (isInvoked) {
			if (TextUtils.isEmpty(BaseApplication.getAppKey()))
			{
				Toast.makeText(this,getResources().getString(AppStrings.application_not_configured), Toast.LENGTH_LONG).show();
				finish();
			}
			tabLayout.selectTab(tabLayout.getTabAt(1));
		}
		setupViews(savedInstanceState, isInvoked);
		// Only on a fresh start are messaging set up and the notified inbox ids cleared, and this
		// happens before handleIntent records any ids carried by the launching intent.
		if(savedInstanceState==null){
			QCFirebaseMessagingService.initialize(getApplicationContext());
			PreferenceStore.clearInboxIdsFromNotification(this);
		}
		handleIntent(getIntent());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuRes.menu_main, menu);
		return true;
	}

	/**
	 * Intents delivered to the running instance, such as a later notification, get the same
	 * handling as the launch intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		handleIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Restores the pending fields: an empty saved id or name leaves the current field as it is,
	 * and a missing type reads as -1.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		String v=savedInstanceState.getString(keyFormIdToOpen);
		if(!TextUtils.isEmpty(v)){
			pendingFormId=v;
		}
		v=savedInstanceState.getString(keyFormNameToOpen);
		if(!TextUtils.isEmpty(v)) {
			pendingFormName=v;
		}
		pendingFormType=savedInstanceState.getInt(keyFormTypeToOpen,-1);
		pendingEditedDataId=savedInstanceState.getString(keyEditedDataIdToDuplicate,null);
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Keeps the pending form choice, so a dialog answered after recreation still knows which form
	 * to open.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		if(!TextUtils.isEmpty(pendingFormId)) {
			outState.putString(keyFormIdToOpen,pendingFormId);
		}
		if(!TextUtils.isEmpty(pendingFormName)){
			outState.putString(keyFormNameToOpen,pendingFormName);
		}
		outState.putInt(keyFormTypeToOpen,pendingFormType);
		if(pendingEditedDataId!=null) {
			outState.putString(keyEditedDataIdToDuplicate, pendingEditedDataId);
		}
	}

	/**
	 * Only a response that reports changed features rebuilds the pages, and a changed logo reloads
	 * the avatar.
	 */
	@Override
	public void onSynchronizeSuccess(SynchronizeRepositoryResponse responseDto, boolean isManual) {
		super.onSynchronizeSuccess(responseDto,isManual);
		if(responseDto!=null){
			if(responseDto.hasFeaturesChanged){
				refreshFeatures();
			}
			if(responseDto.hasLogoUOChanged){
				setUserAvatar(logoView);
			}
		}
	}

	/**
	 * Dismissing the retry dialog (value 7) resets the dialog helper; other values go to the base
	 * class.
	 */
	@Override
	public boolean onDialogDismissed(DialogInterface dlg, int value) {
		switch(value) {
			case 7:
				DialogHelper.reset();
				return true;
		}
		return super.onDialogDismissed(dlg,value);
	}

	/**
	 * The pending fields are set first because the dialogs answered in onButtonClick read them.
	 * The history page's indexOf result for the form id chooses the path: above 1 shows the
	 * multi-button dialog, exactly 1 shows the two-button dialog, and anything lower opens the
	 * form in mode 0 at once and clears the pending fields.
	 */
	@Override
	public void onFormSelected(ChoiceItem selectedFormName) {
		pendingFormId = selectedFormName.formId;
		pendingFormName=selectedFormName.formName;
		pendingFormType=selectedFormName.formType;
		int index=historyFragment.indexOf(pendingFormId);
		if(index>1){
			DialogHelper.showButtonsDialog(this);
		}
		else if(index==1){
			DialogHelper.showTwoButtonsDialog(this);
		}
		else {
			FormActivity.start(this, pendingFormId, pendingFormName, pendingFormType, null, null,false,true,0,null,null, false,null,null);
			pendingFormId=null;
			pendingFormName=null;
			pendingFormType=-1;
		}
	}

	/**
	 * Values 4 and 10 come from the dialogs shown in onFormSelected. Button 1 opens the pending
	 * form in mode 0 and clears the pending fields. Button 2 filters the history page by the form
	 * id and opens the form, keeping the fields. Button 3 switches to the history tab, at index 3
	 * with the inbox and 2 without.
	 */
	@Override
	public void onButtonClick(DialogInterface dlg, int value, int ctx) {
		switch(value){
			case 4:
			case 10:
				DialogHelper.reset();
				if (ctx == IdRes.dialog_button_1) {
					FormActivity.start(this, pendingFormId,pendingFormName, pendingFormType, null, null,false,true,0, null, null, false,null,null);
					pendingFormId=null;
					pendingFormName=null;
					pendingFormType=-1;
				}
				else if(ctx==IdRes.dialog_button_2){
					historyFragment.setSearchQuery(pendingFormId);
					FormActivity.start(this, pendingFormId,pendingFormName, pendingFormType, null, null,false,true,0, null, null, false,null,null);
				}
				else if(ctx==IdRes.dialog_button_3){
					TabLayout tabLayout=getTabLayout();
					if(tabLayout!=null){
						TabLayout.Tab tab=tabLayout.getTabAt(hasInbox?3:2);
						if(tab!=null){
							tab.select();
						}
					}
				}
				break;
		}
	}

	@Override
	public void onLabelClicked(EquipmentSummary equipmentDto) {

	}

}
