/*
 * Shows the form history of the current equipment as a list, newest edit first. The host activity
 * must implement ActivityListener; onCreate checks this and hands the host to the RecordAdapter.
 * onCreateView binds the list and subscribes to the activity-scoped EquipmentViewModel. Each new
 * EquipmentState goes through updateHistory, which sorts a copy of its templates and swaps between
 * the list and the empty message.
 */
package com.c2s.quickconnectapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.forms.ui.RecordAdapter;
import app.crashlog.CrashLogger;
import listeners.ActivityListener;
import items.FormHistorySummary;
import res.IdRes;
import app.resources3.LayoutRes;
import state.EquipmentState;
import app.velsatro.EquipmentViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QCEquipmentHistoriqueFragment extends BaseLogFragment {

	@SuppressWarnings("WeakerAccess")
	public static long	defaultFragmentId	= 1023;

	private RecordAdapter	historyAdapter;
	private RecyclerView	historyList;
	private TextView		emptyView;

	public QCEquipmentHistoriqueFragment() {
		pageId = defaultFragmentId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentActivity activity = getActivity();
		// A host of any other type stops creation with an exception, so the adapter below never
		// receives a missing listener.
		if (!(activity instanceof ActivityListener)) {
			throw new IllegalArgumentException("host activity doit implémenter QCActionsListener");
		}

		historyAdapter = new RecordAdapter(getContext(), (ActivityListener) activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(LayoutRes.fragment_equipment_history, container, false);
		emptyView = (TextView) view.findViewById(IdRes.history_empty);

		// init historyList recyclerView
		historyList = (RecyclerView) view.findViewById(IdRes.history_list);
		historyList.setAdapter(historyAdapter);
		historyList.setLayoutManager(new LinearLayoutManager(getContext()));
		historyList.setHasFixedSize(true);

		// viewModel
		ViewModelProvider viewModelProvider = new ViewModelProvider(getActivity());
		// The provider is keyed on the activity, so this fragment sees the same EquipmentViewModel
		// instance as other fragments of that activity.
		EquipmentViewModel viewModel = viewModelProvider.get(EquipmentViewModel.class);
		// The view lifecycle owner is used so the observer is removed when the view is destroyed,
		// before historyList and emptyView go stale.
		viewModel.getStateLiveData().observe(getViewLifecycleOwner(), new Observer<EquipmentState>() {

			@Override
			public void onChanged(EquipmentState newStateData) {
				CrashLogger.getInstance().logNotice(logTag, "getEquipmentActivityData onDataChanged");
				updateHistory(newStateData);
			}

		});

		return view;
	}

	private void updateHistory(EquipmentState newStateData) {

		// A null state, a null templates list or an empty one all lead to the empty message
		// branch.
		List<FormHistorySummary> historySummaries = null;
		if (newStateData != null) {
			historySummaries = newStateData.templates;
		}

		if (historySummaries != null && historySummaries.size() > 0) {

			// trier les formulaires selon la date
			ArrayList<FormHistorySummary> newHistorySummaries = new ArrayList<FormHistorySummary>(historySummaries);
			Collections.sort(newHistorySummaries, new Comparator<FormHistorySummary>() {

				@Override
				public int compare(FormHistorySummary arg0, FormHistorySummary arg1) {
					// The compareTo result is negated for descending order: with editedAt values
					// t1 < t2, the t2 entry comes first. Every summary needs a non-null editedAt,
					// or the sort throws a NullPointerException.
					return (-arg0.editedAt.compareTo(arg1.editedAt));
				}
			});

			historyList.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.INVISIBLE);
			historyAdapter.setRecords(newHistorySummaries);
		}
		else {
			// The adapter keeps its previous records here; they are only hidden.
			historyList.setVisibility(View.INVISIBLE);
			emptyView.setVisibility(View.VISIBLE);
		}

	}
}
