/*
 * Shows past declarations in an expandable list grouped by form name and reopens a chosen one in
 * the form screen. Group counts and a first set of children come from the view model when the
 * screen opens. A group's children are fetched on its first expansion if it has none. Picking a
 * declaration or a search result loads its data and keeps the master entry's form id, name, type
 * and data in fields. openOldForm then uses those fields, directly for a pick and after the retry
 * dialog for a search result.
 */
package com.c2s.quickconnectapp.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.c2s.formlib.model.Form;
import com.c2s.quickconnectapp.api.ErrorInformation;
import com.c2s.quickconnectapp.api.QuickConnectWebAPIControllerInterfaces;
import com.c2s.quickconnectapp.api.dto.VelsaTroEditedDataDto;
import com.c2s.quickconnectapp.api.olddeclaration.DeclarationCountByFormName;
import com.c2s.quickconnectapp.api.olddeclaration.DeclarationViewer;

import adapters.DeclarationAdapter;
import app.core.BaseApplication;
import listener.DeclarationListener;
import notify.ErrorNotifier;
import app.AppStrings;
import res.IdRes;
import app.resources3.LayoutRes;
import app.support.DialogHelper;
import app.velsatro.OldDeclarationViewModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OldDeclarationActivity extends QuickConnectBaseActivity implements QuickConnectWebAPIControllerInterfaces.OnSearchOldDeclarationListener,DeclarationListener {
	private ConstraintLayout resultsLayout;
	private ConstraintLayout listContainer;
	private ExpandableListView listView;
	private TextView titleView;
	private OldDeclarationViewModel viewModel;
	private DeclarationAdapter adapter;
	private TextView emptyView;

	/**
	 * The form fields stay unset (null, or -1 for the type) until a master entry is found, and
	 * openOldForm opens nothing while they are unset.
	 */
	private boolean hasResults=false;
	private String formId;
	private String formName;
	private int formType=-1;
	private String editedData;
	private String internalData;

	/**
	 * Bundle keys for the result flag and the form fields.
	 */
	private static String keyHasResults="KEY_HAS_RESULTS";
	private static String keyOldFormId="KEY_OLD_FORM_ID";
	private static String keyOldDeclarationName="KEY_OLD_DECLARATION_NAME";
	private static String keyOldDeclarationType="KEY_OLD_DECLARATION_TYPE";

	/**
	 * Returns the last item with a null masterId, or null when no item has one. Each such item is
	 * stored as an application extra under the view model's table name, so the extra ends up
	 * holding the same item that is returned.
	 */
	private VelsaTroEditedDataDto findMasterData(List<VelsaTroEditedDataDto> items){
		VelsaTroEditedDataDto result=null;
		for(VelsaTroEditedDataDto item:items){
			if(item.masterId==null){
				BaseApplication.putExtra(OldDeclarationViewModel.TABLE_NAME,item);
				result=item;
			}
		}
		return result;
	}

	/**
	 * Opens the form in mode 4 with the stored edited and internal data. The flag is passed in
	 * both orders: true gives false then true, and false gives true then false. Nothing opens when
	 * the id or name is empty or the type is negative.
	 */
	private void openOldForm(boolean isReadyOnly){
		if((!TextUtils.isEmpty(formId))&&(!TextUtils.isEmpty(formName))&&(formType>=0)){
			FormActivity.start(this,formId,formName,formType,null,editedData,!isReadyOnly,isReadyOnly,4, internalData, null,isReadyOnly,null,null);
		}
	}

	/**
	 * The progress dialog closes when the counts arrive; a null or empty list shows the empty text
	 * and hides the list. The per-name children are applied once and the observer is then removed,
	 * so later emissions do not call setChildren again.
	 */
	private void loadDeclarations()	{
		DialogHelper.showProgressDialog(this);
		viewModel.getDeclarationCounts(this).observe(this, new Observer<List<DeclarationCountByFormName>>() {
			@Override
			public void onChanged(List<DeclarationCountByFormName> items) {
				DialogHelper.reset();
				if((items==null)||(items.size()==0)) {
					emptyView.setVisibility(View.VISIBLE);
					listContainer.setVisibility(View.GONE);
				}
				else{
					emptyView.setVisibility(View.INVISIBLE);
					listContainer.setVisibility(View.VISIBLE);
					adapter.setGroups(items);
				}
			}
		});
		final LiveData<HashMap<String,List<DeclarationViewer>>> liveData= viewModel.getDeclarationsByNameLiveData();
		liveData.observe(this, new Observer<HashMap<String,List<DeclarationViewer>>>() {
			@Override
			public void onChanged(HashMap<String,List<DeclarationViewer>> items) {
				for(Map.Entry<String,List<DeclarationViewer>> entry:items.entrySet()){
					adapter.setChildren(entry.getKey(),entry.getValue());
				}
				liveData.removeObservers(OldDeclarationActivity.this);
			}
		});
	}

	public static void start(Context context){
		Intent intent=new Intent(context,OldDeclarationActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Workflow forms, and data without a master entry, cannot be duplicated and produce an error.
	 * Any other master entry is kept in the fields, and the retry dialog asks before
	 * onItemSelected opens it.
	 */
	@Override
	public void onSearchResult(String formIdToSearch) {
		DialogHelper.showProgressDialog(this);
		LiveData<List<VelsaTroEditedDataDto>> liveData=viewModel.getFormData(this,formIdToSearch);
		liveData.observe(this, new Observer<List<VelsaTroEditedDataDto>>() {
			@Override
			public void onChanged(List<VelsaTroEditedDataDto> items) {
				DialogHelper.reset();
				VelsaTroEditedDataDto masterData=findMasterData(items);
				if(masterData!=null){
					if(masterData.formType!= Form.FORMTYPE_WORKFLOW){
						formId=masterData.formId;
						formName=masterData.name;
						formType=masterData.formType;
						editedData=masterData.editedData;
						internalData=masterData.internalData;
						DialogHelper.showRetryDialog(OldDeclarationActivity.this);
					}
					else{
						ErrorNotifier.showErrorResource(OldDeclarationActivity.this,logTag, AppStrings.declaration_not_duplicable);
					}
				}
				else{
					ErrorNotifier.showErrorResource(OldDeclarationActivity.this,logTag,AppStrings.declaration_not_duplicable);
				}
			}
		});
	}

	/**
	 * The observer is removed only after a master entry is found, so a later emission that has one
	 * can still open the form after a not-found error.
	 */
	@Override
	public void onDeclarationSelected(final String declarationFormId) {
		DialogHelper.showProgressDialog(this);
		final LiveData<List<VelsaTroEditedDataDto>> liveData=viewModel.getFormData(this,declarationFormId);
		liveData.observe(this, new Observer<List<VelsaTroEditedDataDto>>() {
			@Override
			public void onChanged(List<VelsaTroEditedDataDto> items) {
				DialogHelper.reset();
				VelsaTroEditedDataDto masterData=findMasterData(items);
				if(masterData!=null){
					formId=masterData.formId;
					formName=masterData.name;
					formType=masterData.formType;
					editedData=masterData.editedData;
					internalData=masterData.internalData;
					openOldForm(false);
					liveData.removeObservers(OldDeclarationActivity.this);
				}
				else{
					ErrorNotifier.showErrorMessage(OldDeclarationActivity.this,logTag,getString(AppStrings.declaration_not_found)+" "+ declarationFormId);
				}
			}
		});
	}

	/**
	 * Value 7 is the retry dialog's choice from onSearchResult; it opens the stored form through
	 * openOldForm(true).
	 */
	@Override
	public boolean onItemSelected(DialogInterface dlg, int value, int ctx) {
		switch(value) {
			case 7:
				DialogHelper.reset();
				openOldForm(true);
				return true;
		}
		return super.onItemSelected(dlg,value,ctx);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_old_declaration);
		viewModel=new ViewModelProvider(this).get(OldDeclarationViewModel.class);
		View v=findViewById(IdRes.toolbar_sync);
		v.setVisibility(View.GONE);
		titleView=findViewById(IdRes.toolbar_title);
		emptyView=findViewById(IdRes.empty_text);
		resultsLayout=findViewById(IdRes.results_layout);
		listContainer=findViewById(IdRes.list_container);
		listView=findViewById(IdRes.declarations_list);
		titleView.setText(getString(AppStrings.old_declarations_title));
		adapter=new DeclarationAdapter(this,this);
		listView.setAdapter(adapter);
		// Children are fetched only for a collapsed group that has none yet, so reopening a loaded
		// group sends no new request. Returning false leaves the expand or collapse to the list
		// itself.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,final int groupPosition, long id) {
				if((!listView.isGroupExpanded(groupPosition))&&(adapter.getChildrenCount(groupPosition)==0)){
					DialogHelper.showProgressDialog(OldDeclarationActivity.this);
					final DeclarationCountByFormName group=(DeclarationCountByFormName)adapter.getGroup(groupPosition);
					viewModel.getDeclarationsByForm(OldDeclarationActivity.this,group.formName).observe(OldDeclarationActivity.this,new Observer<HashMap<String,List<DeclarationViewer>>>(){
						@Override
						public void onChanged(HashMap<String, List<DeclarationViewer>> items) {
							DialogHelper.reset();
							List<DeclarationViewer> values=items.get(group.formName);
							adapter.setChildren(group.formName,values);
						}

					});
				}
				return false;
			}
		});
		loadDeclarations();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The view model is cleared only when the activity is finishing, not when it is rebuilt
		// after a configuration change.
		if(isFinishing()){
			viewModel.clear();
		}
	}

	/**
	 * Closes any progress dialog before the error is passed to resolveErrorMessage.
	 */
	@Override
	public void onError(ErrorInformation info){
		DialogHelper.reset();
		resolveErrorMessage(info,null);
	}

	/**
	 * Restores the result flag and the form fields; a saved true flag makes the results layout
	 * visible again.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState!=null){
			hasResults=savedInstanceState.getBoolean(keyHasResults,false);
			formId=savedInstanceState.getString(keyOldFormId,null);
			formName=savedInstanceState.getString(keyOldDeclarationName,null);
			formType=savedInstanceState.getInt(keyOldDeclarationType,-1);
			if(hasResults){
			    resultsLayout.setVisibility(View.VISIBLE);
            }
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putBoolean(keyHasResults,hasResults);
		outState.putString(keyOldFormId,formId);
		outState.putString(keyOldDeclarationName,formName);
		outState.putInt(keyOldDeclarationType,formType);
	}


}
