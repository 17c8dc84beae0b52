/*
 * Produces suggestions for an autocomplete adapter once the typed text reaches a minimum length.
 * Contact sources query the device's e-mail contacts directly in performFiltering and go out
 * through publishResults. Other sources send a request to the host activity and return empty
 * results, so their suggestions arrive later through onServiceOK, which publishes them on the main
 * thread. searchAllUO and lastConstraint are shared between the filtering step, setFilterState and
 * the callbacks.
 */
package filter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.Filter;

import com.c2s.formlib.data.AutoCompleteSearchResult;
import com.c2s.formlib.data.SearchFieldsDataRequest;
import com.c2s.formlib.model.items.DataSourceInformations;
import com.c2s.formlib.model.items.DataSourceType;
import com.c2s.formlib.model.services.HostFormServiceRequest;
import com.c2s.formlib.model.services.IHostBasefieldService;
import com.c2s.formlib.model.services.IHostFormService;

import java.util.ArrayList;
import java.util.List;

import app.adapters.AutoCompleteAdapter;

/**
 * Search of the suggestions of an AutoCompleteAdapter. Contact searches the e-mail addresses of
 * the device's contacts; Family and AzureAD ask the host activity (IHostFormService codes 105 and
 * 106), whose answer reaches onServiceOK: a list of AutoCompleteSearchResult.
 */
public class AutoCompleteFilter extends Filter implements IHostBasefieldService {

    private final AutoCompleteAdapter adapter;
    private final DataSourceType dataSourceType;
    private final DataSourceInformations informations;
    /**
     * Minimum constraint length before any search; it is also passed to the adapter with each
     * publish.
     */
    private int threshold = 3;
    private boolean searchAllUO;
    private CharSequence lastConstraint;

    public AutoCompleteFilter(AutoCompleteAdapter adapter, DataSourceType dataSourceType, DataSourceInformations informations) {
        this.adapter = adapter;
        this.dataSourceType = dataSourceType;
        this.informations = informations;
        // Starts from informations.forceSearchAllUO; a null flag or null informations gives false.
        this.searchAllUO = informations != null && Boolean.TRUE.equals(informations.forceSearchAllUO);
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /**
     * active: search in all the organisation units; text: the text searched next.
     */
    public void setFilterState(boolean active, String text) {
        this.searchAllUO = active;
        this.lastConstraint = text;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        // Below threshold (3 by default, so "ab" is ignored) the results stay empty with null
        // values, and publishResults then leaves the adapter untouched.
        if (constraint == null || constraint.length() < threshold) {
            return results;
        }
        // Kept so that onServiceOK can publish the host's answer with the latest searched text.
        lastConstraint = constraint;
        String text = constraint.toString();
        Context context = adapter.getContext();
        if (dataSourceType == DataSourceType.Contact) {
            List<AutoCompleteSearchResult> contacts = searchContacts(context, text);
            results.values = contacts;
            results.count = contacts.size();
        } else if (context instanceof IHostFormService) {
            HostFormServiceRequest request;
            if (dataSourceType == DataSourceType.Family) {
                SearchFieldsDataRequest search = new SearchFieldsDataRequest();
                search.searchText = text;
                search.searchAllUO = searchAllUO;
                if (informations != null) {
                    search.idDataSource = informations.idDataSource;
                    search.idsAttributesSearch = informations.idsAttributesSearch;
                    search.idsAttributesSelect = informations.idsAttributesSelect;
                }
                request = new HostFormServiceRequest(IHostFormService.HFS_SEARCH_FAMILY_ASYNC, search);
            } else {
                request = new HostFormServiceRequest(IHostFormService.HFS_SEARCH_AZURE_AD, text);
            }
            // The loading state ends in onServiceOK or onServiceKO.
            adapter.showLoading();
            ((IHostFormService) context).callServiceAsync(request, this);
        }
        // For host requests this is still empty: values is null, so publishResults skips it.
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // The answers of the host arrive later, through onServiceOK.
        if (results.values != null) {
            adapter.publishResults(constraint, results.values, threshold);
        }
    }

    @Override
    public void onServiceOK(final Object result) {
        // The adapter update is posted to the main looper, whatever thread delivers the answer.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adapter.hideLoading();
                if (result instanceof List) {
                    // Only a List result is published, copied into a new ArrayList; any other type
                    // just ends the loading state.
                    adapter.publishResults(lastConstraint, new ArrayList<>((List<?>) result), threshold);
                }
            }
        });
    }

    @Override
    public void onServiceKO(Object result) {
        adapter.hideLoading();
    }

    private static List<AutoCompleteSearchResult> searchContacts(Context context, String text) {
        List<AutoCompleteSearchResult> list = new ArrayList<>();
        // Wildcards on both sides: "ann" matches both "Joanne" and "Anna".
        String like = "%" + text + "%";
        try (Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.ADDRESS},
                ContactsContract.Contacts.DISPLAY_NAME + " LIKE ? OR " + ContactsContract.CommonDataKinds.Email.ADDRESS + " LIKE ?",
                new String[]{like, like}, ContactsContract.Contacts.DISPLAY_NAME)) {
            // A null cursor simply yields an empty list; try-with-resources closes a non-null one.
            while (c != null && c.moveToNext()) {
                // The e-mail address fills both the second and third fields of each result; rows
                // come in display-name order.
                list.add(new AutoCompleteSearchResult(c.getString(0), c.getString(1), c.getString(1)));
            }
        } catch (SecurityException e) {
            // no access to the contacts: no suggestion
        }
        return list;
    }
}
