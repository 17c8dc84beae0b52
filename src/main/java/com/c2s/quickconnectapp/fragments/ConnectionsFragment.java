/*
 * Shows a list of connection items from a fragment-scoped OldDeclarationViewModel, plus a button
 * that opens OldDeclarationActivity when the device is connected. onCreate builds the adapter
 * against the host, which must implement ActivityListener, and onCreateView wires the views and
 * starts observing. Each LiveData update stores the raw rows, filters them by mSearchQuery, sorts
 * them, and switches between the list and the empty text. setSearchQuery replays the last stored
 * rows through the same observer, so the list is refiltered without waiting for new data.
 */
package com.c2s.quickconnectapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.c2s.quickconnectapp.activities.OldDeclarationActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.forms.ui.FormEntryAdapter;
import app.crashlog.CrashLogger;
import debug.DebugFlags;
import items.ConnectionItem;
import listeners.ActivityListener;
import notify.ErrorNotifier;
import network.ConnectivityUtils;
import app.AppStrings;
import res.IdRes;
import app.resources3.LayoutRes;
import app.velsatro.OldDeclarationViewModel;

public class ConnectionsFragment extends BaseLogFragment implements View.OnClickListener
{
    /**
     * Copied into the inherited pageId by the constructor; because it is static and not final, a
     * change only affects instances built afterwards.
     */
    public static long pageId2 = 1004L;
    private TextView mEmptyText;
    private FormEntryAdapter mAdapter;
    private OldDeclarationViewModel mViewModel;
    private RecyclerView mRecyclerView;
    private Button mActionButton;
    /**
     * Kept so setSearchQuery can call onChanged directly; it stays null until onCreateView has
     * run.
     */
    private Observer<List<ConnectionItem>> mConnectionsObserver;
    /**
     * The last unfiltered rows from the LiveData, kept so that a new search query can be applied
     * to them.
     */
    private List<ConnectionItem> mRows;
    /**
     * Form id that rows must match exactly; null or empty shows every row.
     */
    private String mSearchQuery;

    public ConnectionsFragment()
    {
        super();
        pageId = pageId2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();

        // The adapter takes the host as its ActivityListener, so a host without that interface
        // fails here with IllegalArgumentException.
        if (!(activity instanceof ActivityListener))
            throw new IllegalArgumentException("host activity doit implémenter QCActionsListener");

        mAdapter = new FormEntryAdapter(getContext(), (ActivityListener)activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(LayoutRes.fragmentConnections, container, false);

        mEmptyText = rootView.findViewById(IdRes.connectionsEmptyText);
        mRecyclerView = rootView.findViewById(IdRes.connectionsList);
        mActionButton = rootView.findViewById(IdRes.newButton);

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setHasFixedSize(true);

        mActionButton.setOnClickListener(this);

        // Observation starts only after the views exist, because the observer writes straight to
        // mRecyclerView, mEmptyText and mAdapter.
        observeConnections();

        return rootView;
    }

    private void observeConnections()
    {
        // ViewModelProvider(this) scopes the model to this fragment, unlike the equipment
        // fragments, which share one model per activity.
        mViewModel = new ViewModelProvider(this)
                .get(OldDeclarationViewModel.class);

        // Bound to the view lifecycle owner, so updates stop when the view is destroyed; the
        // observer is also saved for setSearchQuery.
        mViewModel.getLocalDeclarations().observe(getViewLifecycleOwner(), mConnectionsObserver = new Observer<List<ConnectionItem>>() {
            @Override
            public void onChanged(List<ConnectionItem> rows)
            {
                CrashLogger.getInstance().logNotice(logTag, "getAllEditedDataForList onDataChanged");
                // The unfiltered list is stored before filtering, so a later query works from the
                // full set.
                mRows = rows;
                rows = filterRows(rows);

                // Stays null when nothing matches, so the adapter then receives null.
                ArrayList<ConnectionItem> items = null;
                if (rows.size() != 0)
                {
                    // Sorting a copy leaves the input untouched; with no filter, that input is the
                    // LiveData's own list and mRows.
                    items = new ArrayList<>(rows);
                    // descending order; state 2 goes after the others
                    Collections.sort(items, new Comparator<ConnectionItem>()
                    {
                        public int compare(ConnectionItem object1, ConnectionItem object2)
                        {
                            // Example: a state-1 row edited at t1 and a state-0 row edited at a
                            // later t2 compare by negated editedAt, so the t2 row comes first. A
                            // state-2 row against a state-0 row returns 1 and goes after it. Two
                            // state-2 rows again order newest first.
                            if (object1.dataState == object2.dataState
                                    || (object1.dataState != 2 && object2.dataState != 2))
                                return -object1.editedAt.compareTo(object2.editedAt);
                            else if (object1.dataState == 2)
                                return 1;
                            else
                                return -1;
                        }
                    });

                    mRecyclerView.setVisibility(View.VISIBLE);
                    mEmptyText.setVisibility(View.INVISIBLE);
                }
                else
                {
                    mRecyclerView.setVisibility(View.INVISIBLE);
                    mEmptyText.setVisibility(View.VISIBLE);
                }

                mAdapter.setItems(items);
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // Only the new-declaration button is handled; clicks from other ids are ignored.
        if (v.getId() == IdRes.newButton)
        {
            // Opening a new declaration needs a connection; offline, the noConnection string is
            // shown as an error instead.
            if (ConnectivityUtils.isConnected())
                OldDeclarationActivity.start(getContext());
            else
            {
                String message = getString(AppStrings.noConnection);
                ErrorNotifier.showError(getContext(), logTag, message);
            }
        }
    }

    /**
     * Shows only the declarations of the given form id (all of them for an empty id).
     */
    public void setSearchQuery(String initialQuery)
    {
        mSearchQuery = initialQuery;
        // Before the first LiveData delivery there are no rows to replay; the query then takes
        // effect on the next onChanged.
        if (mConnectionsObserver != null && mRows != null)
            mConnectionsObserver.onChanged(mRows);
    }

    private List<ConnectionItem> filterRows(List<ConnectionItem> rows)
    {
        // Example: query "F12" keeps only rows whose formId equals "F12" exactly and
        // case-sensitively; a row with a null formId never matches.
        if (mSearchQuery == null || mSearchQuery.isEmpty())
            return rows;
        List<ConnectionItem> filtered = new ArrayList<>();
        for (ConnectionItem row : rows)
        {
            if (mSearchQuery.equals(row.formId))
                filtered.add(row);
        }
        return filtered;
    }

    public int indexOf(String idItem)
    {
        if (mAdapter == null)
        {
            if (DebugFlags.enabled)
                CrashLogger.getInstance().logNotice(logTag, "mAdapter == null");
        }
        // Returns the adapter's countCreated result for the given id.
        return mAdapter.countCreated(idItem);
    }
}
