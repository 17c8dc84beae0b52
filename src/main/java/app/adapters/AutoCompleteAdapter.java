/*
 * Backs an auto-complete text field with search results from an AutoCompleteFilter, which the
 * adapter creates and hands to the widget through getFilter. The filter's results come back
 * through publishResults and setResults, which swap the stored result list. getCount and getItem
 * read from that list rather than from the ArrayAdapter's own store. showLoading and hideLoading
 * flip a loading flag and swap the field's left icon between an animation and an idle icon on the
 * main thread. getResults returns the current results in a form that depends on the data source
 * type.
 */
package app.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.c2s.formlib.core.controls.AutoCompleteTextView;
import com.c2s.formlib.data.AutoCompleteSearchResult;
import com.c2s.formlib.model.items.DataSourceInformations;
import com.c2s.formlib.model.items.DataSourceType;

import java.util.ArrayList;

import app.form.field.BaseField;
import app.resources3.DrawableRes;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;
import filter.AutoCompleteFilter;

public class AutoCompleteAdapter extends ArrayAdapter<AutoCompleteSearchResult> {

    private final String tag = AutoCompleteAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private ArrayList<AutoCompleteSearchResult> results;
    private AutoCompleteFilter filter;
    private BaseField listener;

    private DataSourceType dataSourceType;

    private AutoCompleteTextView textView;

    /**
     * Guards showLoading and hideLoading so that each one acts only on a real change of state; it
     * starts false.
     */
    private boolean loading = false;

    public AutoCompleteAdapter(Context context, AutoCompleteTextView view, BaseField listener, DataSourceType dataSourceType, DataSourceInformations dataSourceInformations) {
        super(context, LayoutRes.autoCompleteItem);
        this.textView = view;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        this.dataSourceType = dataSourceType;
        // The threshold is set only when source information is given; otherwise the filter keeps
        // its own default.
        filter = new AutoCompleteFilter(this, dataSourceType, dataSourceInformations);
        if (dataSourceInformations != null)
            filter.setThreshold(dataSourceInformations.threshold);
    }

    /**
     * Builds a new list by walking getCount and getItem, which both read the results field, so the
     * copy keeps that list's order and size.
     */
    private ArrayList<AutoCompleteSearchResult> copyItems() {
        ArrayList<AutoCompleteSearchResult> result = new ArrayList<>();
        for (int i = 0; i < this.getCount(); i++) {
            result.add(this.getItem(i));
        }
        return result;
    }

    /**
     * Contact sources get a copy, while AzureAD and Family sources get the stored list itself, so
     * a caller's changes reach the adapter. Any other type, or a null type, gets null.
     */
    public ArrayList<AutoCompleteSearchResult> getResults() {
        if (dataSourceType == DataSourceType.Contact)
            return copyItems();
        if (dataSourceType == DataSourceType.AzureAD || dataSourceType == DataSourceType.Family)
            return results;

        return null;
    }

    /**
     * Reads from the results field, so an index past its end throws; it returns null only when no
     * results are set.
     */
    @Override
    public AutoCompleteSearchResult getItem(int index) {
        if (results != null)
            return results.get(index);
        return null;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * The constraint and the threshold are not used. The results object must be an ArrayList of
     * search results, or the cast fails.
     */
    public void publishResults(CharSequence constraint, Object results, int threshold) {
        setResults((ArrayList<AutoCompleteSearchResult>) results);
    }

    /**
     * When the new list is shorter, the list is invalidated first; going from 5 results to 2
     * invalidates and then refills, while going from 2 to 5 only refreshes. Auto-notify is turned
     * off so that clear and addAll don't each trigger a refresh, and one notifyDataSetChanged
     * follows. A null list leaves the adapter empty.
     */
    public void setResults(ArrayList<AutoCompleteSearchResult> results) {

        int oldSize = this.results != null ? this.results.size() : 0;
        int newSize = results != null ? results.size() : 0;

        if (newSize < oldSize)
            notifyDataSetInvalidated();

        this.setNotifyOnChange(false);

        clear();
        this.results = results;

        if (this.results != null)
            addAll(this.results);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return results != null ? results.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Any exception while binding, such as a null item, is printed, and the row is returned as it
     * stands, possibly unfilled.
     */
    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            if (view == null)
                view = inflater.inflate(LayoutRes.autoCompleteItem, parent, false);

            AutoCompleteSearchResult item = getItem(position);

            TextView title = view.findViewById(ResourceIds.title);
            TextView details = view.findViewById(ResourceIds.details);

            title.setText(item.title);
            details.setText(item.details);

            return view;
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    public void setFilterState(boolean active, String text) {
        filter.setFilterState(active, text);
    }

    /**
     * Returns at once when not loading. The drawable is loaded on the calling thread but set
     * through a main-thread Handler, so the view is touched only on the main thread whatever
     * thread calls this.
     */
    public void hideLoading() {
        if (!loading)
            return;

        loading = false;

        try {
            Resources resources = getContext().getResources();

            final Drawable icon = ResourcesCompat.getDrawable(resources, DrawableRes.idleIcon, null);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLoading() {

        if (loading)
            return;

        loading = true;

        try {
            Resources resources = getContext().getResources();

            final Drawable icon = ResourcesCompat.getDrawable(resources, DrawableRes.loadingAnimation, null);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                    // Reads back the left drawable and casts it to AnimationDrawable to start it,
                    // which depends on the loading resource being an animation.
                    AnimationDrawable animationDrawable = (AnimationDrawable) textView.getCompoundDrawables()[0];
                    animationDrawable.start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
