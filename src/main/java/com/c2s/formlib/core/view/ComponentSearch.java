/*
 * A search bar with a text field, a search button and a clear button that forwards queries to the
 * SearchableListener set with setComponentSearchable. The IME search action, or the search button
 * with non-empty text, hides the keyboard and passes the raw text to applyFilter. The search
 * button on an empty field and the clear button both empty the field and call resetSearch. The
 * listener must be set before any of these actions.
 */
package com.c2s.formlib.core.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import debug.DebugFlags;
import notify.ErrorNotifier;
import keyboard.KeyboardUtils;
import app.crashlog.CrashLogger;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;

public class ComponentSearch extends LinearLayout implements View.OnClickListener {

    private EditText searchField;
    private ImageButton searchButton;
    private ImageButton clearButton;
    private SearchableListener searchable;
    // Tag pour le logger de la classe
    protected String tag = CrashLogger.classTag(getClass());

    private void submitSearch() {

        // The keyboard is hidden before the filter runs.
        KeyboardUtils.hideKeyboard(searchField.getContext(), searchField.getWindowToken());
        if (DebugFlags.DEBUG) {
            if (searchable == null) {
                // In debug builds a missing listener is reported through ErrorNotifier.
                ErrorNotifier.showError(getContext(), tag, "Must call setComponentSearchable with ISearchableAction");
            }
        }
        // The text is passed unchanged; ComponentHierarchicalList lowercases it.
        searchable.applyFilter(searchField.getText().toString());

    }

    public void setFilterText(String filterText) {
        searchField.setText(filterText);
    }

    public void clearText() {
        setFilterText("");
    }

    public void setClearButtonShown(boolean shown) {
        // true gives VISIBLE and false gives GONE, so a hidden button takes no space.
        setVisibilityButtonEraze(shown ? View.VISIBLE : View.GONE);
    }

    private void setVisibilityButtonEraze(int visibility) {
        clearButton.setVisibility(visibility);
    }

    /**
     * Empties the field, then lets the listener drop its filter.
     */
    private void clearAndReset() {
        clearText();
        searchable.resetSearch();
    }

    public void setComponentSearchable(SearchableListener component) {
        searchable = component;
    }

    public ComponentSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {

        setOrientation(HORIZONTAL);
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(LayoutRes.component_search, this, true);

        searchField = (EditText) findViewById(ResourceIds.search_field);
        searchButton = (ImageButton) findViewById(ResourceIds.search_button);
        clearButton = (ImageButton) findViewById(ResourceIds.search_clear);

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled; returning false for others leaves them to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch();
                    return true;
                }

                return false;
            }
        });

        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Search with text submits and returns; search on an empty field falls through to the
        // reset below, as does the clear button; any other id returns. Example: tapping search on
        // an empty field behaves like clear.
        int btnId = v.getId();
        if (btnId == ResourceIds.search_button) {
            if ((searchField.getText() != null && !TextUtils.isEmpty(searchField.getText().toString()))) {
                submitSearch();
                return;
            }
        } else if (btnId != ResourceIds.search_clear) {
            return;
        }
        // Recherche vide ou bouton d'effacement : on réinitialise
        clearAndReset();
    }
}
