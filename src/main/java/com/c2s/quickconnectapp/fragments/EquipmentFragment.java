/*
 * Shows the documents of the equipment held in the EquipmentViewModel that the host activity
 * shares. onCreate builds an EquipmentAdapter tied to the host, which must implement
 * ActivityListener. onCreateView wires the list and subscribes to the state LiveData. Each update
 * goes through bindData, which shows either the list or the empty text, and setFilter forwards a
 * filter string to the adapter.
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

import app.forms.ui.EquipmentAdapter;
import app.crashlog.CrashLogger;
import app.formdata.EquipmentRecord;
import listeners.ActivityListener;
import res.IdRes;
import app.resources3.LayoutRes;
import state.EquipmentState;
import app.velsatro.EquipmentViewModel;

public class EquipmentFragment extends BaseLogFragment
{
    /**
     * Copied into the inherited pageId by the constructor, so each new instance takes the current
     * value.
     */
    public static long pageId3 = 1022L;
    private TextView emptyText;
    private RecyclerView recyclerView;
    private EquipmentAdapter adapter;

    /**
     * Required empty public constructor
     */
    public EquipmentFragment()
    {
        pageId = pageId3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();

        // The adapter needs the host as its ActivityListener, so a host without that interface is
        // rejected with IllegalArgumentException.
        if (!(activity instanceof ActivityListener))
            throw new IllegalArgumentException("host activity doit implémenter QCActionsListener");

        adapter = new EquipmentAdapter(getContext(), (ActivityListener)activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(LayoutRes.fragmentEquipment, container, false);

        emptyText = rootView.findViewById(IdRes.equipmentEmptyText);

        recyclerView = rootView.findViewById(IdRes.equipmentList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);

        // Scoped to the FragmentActivity returned by getActivity(), so every fragment using this provider
        // shares one EquipmentViewModel and sees the same state.
        new ViewModelProvider(getActivity())
                .get(EquipmentViewModel.class)
                .getStateLiveData()
                .observe(getViewLifecycleOwner(), new Observer<EquipmentState>()
        {
            @Override
            public void onChanged(EquipmentState activityState)
            {
                CrashLogger.getInstance().logNotice(logTag, "getEquipmentActivityData onDataChanged");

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

        // A null state, null equipment, or a null or empty document list all show the empty text.
        // The adapter is only updated in the non-empty branch, so it keeps its previous documents
        // while hidden.
        if (equipmentRecord == null || equipmentRecord.documents == null || equipmentRecord.documents.size() == 0)
        {
            recyclerView.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        }
        else
        {
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.INVISIBLE);

            adapter.setDocuments(equipmentRecord.documents);
        }
    }

    public void setFilter(String filter)
    {
        // Relies on the adapter created in onCreate; calling this before then would dereference null.
        adapter.filter(filter);
    }
}
