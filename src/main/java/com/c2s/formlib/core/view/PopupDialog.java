/*
 * Shows a searchable single-choice list for a combo field as an AlertDialog. Callers supply the
 * descriptor and current selection through the setters before showing it. onCreateDialog restores
 * any saved state, builds a ComboAdapter from the descriptor, filter and selection, and wires the
 * search component back to applyFilter and resetSearch. A tap writes the chosen item, or null, to
 * the listener and closes the dialog. onSaveInstanceState stores the selection, filter text and
 * the listener as a ComboField parcelable, so the descriptor can be rebuilt after recreation.
 */
package com.c2s.formlib.core.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import action.dialog.BaseActionDialogFragment;
import app.adapters.ComboAdapter;
import app.form.field.ComboField;
import app.resources3.DrawableRes;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;

import com.c2s.formlib.model.items.ComboDesc;

import util.StringHelper;

public class PopupDialog extends BaseActionDialogFragment implements SearchableListener {
    /**
     * Bundle keys shared by onSaveInstanceState and restoreState. Changing one breaks restoring
     * the saved state.
     */
    private static String SELECTED_KEY = "bundle_selected";
    private static String FILTER_KEY = "bundle_filter";

    private static String LISTENER_KEY = "bundle_listener";
    private ComboDesc comboDesc;
    private String selectedValue;
    private String filterText;

    private ComponentSearch componentSearch;
    private ListView listView;
    private TextView titleView;
    private ComboAdapter comboAdapter;

    @Override
    protected Object buildResultData() {
        return null;
    }

    public void setComboDesc(ComboDesc comboDesc) {
        this.comboDesc = comboDesc;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }

    @Override
    public void resetSearch() {
        comboAdapter.clearFilter();
    }

    /**
     * After recreation the setters are not called again, so the descriptor is recovered from the
     * parcelled ComboField. The same object is then re-registered as listener.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("base_dial_frag_title");
            this.selectedValue = savedInstanceState.getString(SELECTED_KEY);
            this.filterText = savedInstanceState.getString(FILTER_KEY);
            ComboField listener = savedInstanceState.getParcelable(LISTENER_KEY);
            if (listener != null){
                this.comboDesc = (ComboDesc) listener.getDescriptor();
                setListener(listener);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SELECTED_KEY,this.selectedValue);
        outState.putString(FILTER_KEY,this.filterText);
        // The cast needs the listener to be a ComboField, otherwise it throws ClassCastException.
        outState.putParcelable(LISTENER_KEY, (ComboField) listener);
    }

    @Override
    public void applyFilter(String text) {
        // Lowercased before storage, so the restored filter passed to the adapter is lowercase
        // too.
        this.filterText = text.toLowerCase();
        comboAdapter.setFilter(filterText);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate( LayoutRes.k0,null);
        componentSearch = (ComponentSearch) view.findViewById(ResourceIds.N3);
        listView = (ListView) view.findViewById(ResourceIds.M3);
        titleView = (TextView) view.findViewById(ResourceIds.O3);
        componentSearch.setComponentSearchable(this);
        componentSearch.setClearButtonShown(true);
        // Runs before the adapter is built, because the adapter takes comboDesc, filterText and
        // selectedValue as they stand after restoring.
        restoreState(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        if (!TextUtils.isEmpty(title))
            titleView.setText(StringHelper.fromHtml(title));

        comboAdapter = new ComboAdapter(getContext(), comboDesc, filterText);
        comboAdapter.setSelectedLabel(selectedValue);
        listView.setAdapter(comboAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 acts as the clear choice and sets a null value. Every other row passes its
                // adapter item.
                if (position == 0)
                    listener.setValue(null);
                else
                    listener.setValue(parent.getItemAtPosition(position));
                getDialog().dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        // Keeps the soft keyboard closed when the dialog opens, even though it contains a search
        // field.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.getWindow().setBackgroundDrawableResource(DrawableRes.a);
        // Hides the window's own title bar, because the layout's titleView shows the title.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
