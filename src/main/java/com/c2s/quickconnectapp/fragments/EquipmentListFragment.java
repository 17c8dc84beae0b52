/*
 * Shows the choice list carried by the EquipmentViewModel state that the host activity shares.
 * onCreate builds a ChoiceAdapter, which needs no host interface, unlike EquipmentFragment.
 * onCreateView attaches it to the list and observes the state LiveData with the view lifecycle.
 * Every update passes through bindData, which either fills the adapter or shows the empty text.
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

import java.util.List;

import app.forms.ui.ChoiceAdapter;
import app.crashlog.CrashLogger;
import items.ChoiceItem;
import res.IdRes;
import app.resources3.LayoutRes;
import state.EquipmentState;
import app.velsatro.EquipmentViewModel;

public class EquipmentListFragment extends BaseLogFragment
{
    /**
     * Assigned to the inherited pageId in the constructor; it is static, so every instance built
     * later takes the same value.
     */
    public static long pageId4 = 1024L;
    private TextView emptyText;
    private RecyclerView recyclerView;
    private ChoiceAdapter adapter;

    /**
     * Required empty public constructor
     */
    public EquipmentListFragment()
    {
        super();
        pageId = pageId4;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The adapter is built only once, so a repeated onCreate on the same instance keeps its existing
        // items.
        if (adapter == null)
            adapter = new ChoiceAdapter(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(LayoutRes.fragmentEquipmentList, container, false);

        emptyText = rootView.findViewById(IdRes.choicesEmptyText);

        recyclerView = rootView.findViewById(IdRes.choicesList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);

        // Uses the provider scoped to getActivity()'s activity, so these choices come from the same state
        // object the other equipment fragments observe.
        new ViewModelProvider(getActivity())
                .get(EquipmentViewModel.class)
                .getStateLiveData()
                .observe(getViewLifecycleOwner(), new Observer<EquipmentState>()
                {
                    @Override
                    public void onChanged(EquipmentState activityState)
                    {
                        CrashLogger.getInstance().logNotice(logTag, "getEquipmentActivityData onDataChanged");

                        // Called on each state emission while the view is alive, including the
                        // value already held when observation starts.
                        bindData(activityState);
                    }
                });

        return rootView;
    }

    private void bindData(EquipmentState activityState)
    {
        List<ChoiceItem> choices = null;
        if (activityState != null)
        {
            choices = activityState.choices;
        }

        // A null state, a null choice list or zero choices shows the empty text. setChoices runs
        // only when there is something to show, so the adapter keeps the last non-empty choices
        // behind the empty text.
        if (choices == null || choices.size() <= 0)
        {
            recyclerView.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        }
        else
        {
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.INVISIBLE);

            adapter.setChoices(choices);
        }
    }
}
