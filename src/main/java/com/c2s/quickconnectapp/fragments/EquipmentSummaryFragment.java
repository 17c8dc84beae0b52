/*
 * Shows the field list of the equipment held in the EquipmentViewModel that the host activity
 * shares. onCreate builds a SummaryAdapter, and onCreateView attaches it to the list and observes
 * the state LiveData for the life of the view. bindData turns each state into either a filled list
 * or the empty text. No host interface is required.
 */
package com.c2s.quickconnectapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.forms.ui.SummaryAdapter;
import app.crashlog.CrashLogger;
import app.formdata.EquipmentRecord;
import res.IdRes;
import app.resources3.LayoutRes;
import state.EquipmentState;
import app.velsatro.EquipmentViewModel;

public class EquipmentSummaryFragment extends BaseLogFragment
{
    /**
     * Assigned to the inherited pageId in the constructor; it is static, so changing it affects
     * instances built afterwards.
     */
    public static long pageId5 = 1021L;
    private TextView emptyText;
    private RecyclerView recyclerView;
    private SummaryAdapter adapter;

    /**
     * Required empty public constructor
     */
    public EquipmentSummaryFragment()
    {
        pageId = pageId5;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A fresh adapter is built on every onCreate call, unlike EquipmentListFragment, which reuses an
        // existing one.
        adapter = new SummaryAdapter(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(LayoutRes.fragmentEquipmentSummary, container, false);

        emptyText = rootView.findViewById(IdRes.summaryEmptyText);

        recyclerView = rootView.findViewById(IdRes.summaryList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);

        // Provider scoped to getActivity()'s activity, so the field list follows the same equipment state as
        // the other equipment fragments.
        new ViewModelProvider(getActivity())
                .get(EquipmentViewModel.class)
                .getStateLiveData()
                .observe(getViewLifecycleOwner(), new Observer<EquipmentState>()
                {
                    @Override
                    public void onChanged(EquipmentState activityState)
                    {
                        CrashLogger.getInstance().logNotice(logTag, "getEquipmentActivityData onDataChanged");

                        // Runs for each emitted state, including the current one delivered when
                        // observation begins.
                        bindData(activityState);
                    }
                });

        return rootView;
    }

    private void bindData(EquipmentState activityState)
    {
        EquipmentRecord equipmentRecord = null;
        if (activityState != null)
        {
            equipmentRecord = activityState.equipment;
        }

        // A null state, null equipment, or a null or empty fieldList shows the empty text.
        // setFields is skipped in that case, so the adapter keeps its earlier fields while hidden.
        if (equipmentRecord == null ||
                equipmentRecord.fieldList == null ||
                equipmentRecord.fieldList.size() <= 0)
        {
            recyclerView.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        }
        else
        {
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.INVISIBLE);

            adapter.setFields(equipmentRecord.fieldList);
        }
    }
}
