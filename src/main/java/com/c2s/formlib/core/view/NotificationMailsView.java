/*
 * Maintains a list of email recipients shown through NotificationTargetAdapter, fed by typed
 * input, auto-complete suggestions, semicolon-separated text and values picked from a cache popup.
 * Each input path passes through addTarget or addTargetsFromText, which check the address format,
 * reject duplicates, respect the nbMaxMail limit and mark the field modified. The descriptor's
 * data source type and options decide whether auto-complete, the search-all box, the add button,
 * the cache button and the auto-send box appear; auto-complete and the cache button are set up
 * only when the field is editable. Saved state records recipients, the search-all box, visible
 * suggestions and whether the cache popup was open, and restore reopens popups after a 500 ms
 * delay.
 */
package com.c2s.formlib.core.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AutoCompleteAdapter;
import app.adapters.NotificationTargetAdapter;
import app.crashlog.CrashLogger;
import app.form.field.BaseField;
import app.form.field.FillState;
import app.form.field.NotificationField;
import app.resources3.DrawableRes;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;
import app.resources3.StringRes;
import validation.EmailValidator;
import notify.ErrorNotifier;

import com.c2s.formlib.core.NotificationTargetListener;
import com.c2s.formlib.core.controls.AutoCompleteTextView;
import com.c2s.formlib.data.AutoCompleteSearchResult;
import com.c2s.formlib.data.CacheFieldData;
import com.c2s.formlib.data.NotificationTarget;
import com.c2s.formlib.model.items.DataSourceType;
import com.c2s.formlib.model.items.NotificationDesc;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.c2s.formlib.model.itemsdata.NotificationFieldData;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides the UI and interaction layer for the notification field.
 *
 * <p>This view combines target search, manual email entry, auto-send toggle, selected
 * target rendering and cache handling. It also coordinates with {@link NotificationTargetAdapter}
 * and {@link AutoCompleteAdapter} to show interactive suggestions and popups.</p>
 */
public class NotificationMailsView extends BaseFieldView implements View.OnClickListener, NotificationTargetListener, ValueListener2 {


    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; both sides must use
     * the same strings.
     */
    private String selectedMailsKey      = "selected_mails";
    private String targetDataKey         = "target_data";
    private String checkValueKey         = "check_value";
    private String searchRunningKey      = "search_running";
    private String showPopupKey          = "show_popup_window_cache";
    /**
     * Tag handed to ErrorNotifier with every user message.
     */
    private static String TAG                  = CrashLogger.classTag(NotificationMailsView.class);
    /**
     * Null unless setupAutoComplete ran for an AzureAD, Family or Contact source, or until
     * showSearchResults or updateSearchResults creates one; every use checks for null.
     */
    private        AutoCompleteAdapter suggestionAdapter;
    private NotificationDesc desc;
    private ImageView addButton;
    private AutoCompleteTextView mailInput;
    private RecyclerView targetList;
    private ConstraintLayout mailsContainer;
    private NotificationTargetAdapter targetAdapter;
    private LinearLayout autoSendLayout;
    private CheckBox autoSendCheck;
    private CheckBox searchAllCheck;
    private TextWatcher textWatcher;
    /**
     * Assigned by showCachePopup and may stay null if the popup was never created.
     */
    private PopupWindow popupWindow;
    private ConstraintLayout inputLayout;
    private LinearLayout searchLayout;
    private ImageView cacheButton;
    private ConstraintLayout fieldContainer;

    /**
     * Initializes the view and prepares the recipient list, auto-complete inputs and
     * initial visibility states.
     *
     * @param ctx the Android context used to inflate layouts and access resources.
     * @param f the notification field descriptor.
     */
    public NotificationMailsView(Context ctx, BaseField f) {
        super(ctx, f);
        desc = (NotificationDesc) f.getDescription();

        LayoutInflater.from(ctx).inflate(LayoutRes.view_notification, this);
        applyDefaultLayout();
        initLabel(ResourceIds.notification_label);
        initRequiredIndicator(ResourceIds.notification_required);
        initHelpIcon(ResourceIds.notification_help);
        initImportanceIcon(ResourceIds.notification_importance);

        mailsContainer = findViewById(ResourceIds.notification_mails_container);
        fieldContainer = findViewById(ResourceIds.notification_field_container);
        addButton = findViewById(ResourceIds.notification_add_button);
        targetList = findViewById(ResourceIds.notification_target_list);
        autoSendLayout = findViewById(ResourceIds.notification_auto_send_layout);
        inputLayout = findViewById(ResourceIds.notification_input_layout);
        autoSendCheck = findViewById(ResourceIds.notification_auto_send_check);
        searchAllCheck = findViewById(ResourceIds.notification_search_all_check);
        mailInput = findViewById(ResourceIds.notification_mail_input);
        searchLayout = findViewById(ResourceIds.notification_search_layout);
        cacheButton = findViewById(ResourceIds.notification_cache_button);

        // Runs even when read-only, because it also decides the search layout and add button
        // visibility.
        configureSearchAll();
        if (!isEffectivelyReadOnly()) {
            autoSendCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ((NotificationField) field).getUpdater().setModified(true);
                }
            });

            // Auto-complete and the cache button are wired only for editable fields, so
            // suggestionAdapter stays null when read-only.
            setupAutoComplete();
            setupCacheButton();
        }
        // Created before setReadOnly at the end of the constructor, which calls into the adapter.
        targetAdapter = new NotificationTargetAdapter(this);
        targetList.setAdapter(targetAdapter);
        // Span count 1 lays the recipients out as a single column.
        targetList.setLayoutManager(new GridLayoutManager(getContext(), 1));
        targetList.setHasFixedSize(true);

        autoSendLayout.setVisibility(!desc.showAutoSendToMe ? View.GONE : View.VISIBLE);
        // Bound even when read-only; setReadOnly then hides the input layout around it.
        addButton.setOnClickListener(this);
        setReadOnly(isEffectivelyReadOnly());

    }

    /**
     * Configures the input auto-complete field when AzureAD, family-based or contact-based
     * selection is available.
     */
    private void setupAutoComplete() {
        // Only these three source types get a suggestion adapter and a search icon; any other type
        // gets a plain input with its icons removed.
        if (desc.dataSourceType == DataSourceType.AzureAD ||
            desc.dataSourceType == DataSourceType.Family ||
            desc.dataSourceType == DataSourceType.Contact) {
            suggestionAdapter = new AutoCompleteAdapter(getContext(), mailInput, field, desc.dataSourceType, desc.dataSource);

            mailInput.setAdapter(suggestionAdapter);
            mailInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int position, long rowId) {
                    // The picked suggestion's title and value become a recipient, after the limit
                    // check, which itself shows the message.
                    AutoCompleteSearchResult result = (AutoCompleteSearchResult) parent.getAdapter().getItem(position);
                    if (result != null && !TextUtils.isEmpty(result.value)) {
                        if (maxMailsReached()) {
                            return;
                        }
                        NotificationTarget target = new NotificationTarget(result.title, result.value);
                        // fromList is true, so the input is cleared even when the address is a
                        // duplicate.
                        addTarget(target, true);
                    }
                }

            });

            mailInput.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.ic_search, 0, 0, 0);
            mailInput.setCompoundDrawablePadding(10);
            textWatcher = new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit marks the field modified, including the clearing done after a
                    // recipient is added.
                    field.getUpdater().setModified(true);
                    // Below the source's threshold the loading indicator is hidden: with threshold
                    // 3, typing "ab" hides it.
                    if (desc.dataSource != null &&
                        (TextUtils.isEmpty(s.toString()) || s.toString().length() < desc.dataSource.threshold)) {
                        if (suggestionAdapter != null) {
                            suggestionAdapter.hideLoading();
                        }
                    }

                }

            };
            mailInput.addTextChangedListener(textWatcher);
        } else {
            mailInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

    }

    /**
     * Resolves whether the secondary search-all checkbox and its layout should be visible
     * based on the configured datasource type.
     */
    private void configureSearchAll() {
        boolean searchVisible = true;
        // Hidden by default; only a Family source with a data source and no forceSearchAllUO shows
        // it. The search layout stays visible for Contact, and for AzureAD or Family when a data
        // source is set.
        searchAllCheck.setVisibility(View.GONE);
        if (desc.dataSourceType == DataSourceType.Contact) {
            searchAllCheck.setVisibility(View.GONE);

        } else if (desc.dataSourceType == DataSourceType.AzureAD) {
            if (desc.dataSource != null) {
                searchAllCheck.setVisibility(View.GONE);
            } else {
                searchVisible = false;
            }
        } else if (desc.dataSourceType == DataSourceType.Family) {
            if (desc.dataSource != null) {
                if (desc.dataSource.forceSearchAllUO != null) {
                    searchAllCheck.setVisibility(View.GONE);
                } else {
                    searchAllCheck.setVisibility(View.VISIBLE);
                    searchAllCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Toggling re-runs the suggestion filter on the current text with the
                            // new search-all state.
                            String filter = mailInput.getText().toString();
                            if (suggestionAdapter != null) {
                                suggestionAdapter.setFilterState(isChecked, filter);
                            }
                            mailInput.filterAndShow();
                        }
                    });
                }
            } else {
                searchVisible = false;
            }
        } else {
            searchVisible = false;
        }

        // With forced selection the add button is hidden, so recipients can only come from
        // suggestions.
        if (desc.dataSource != null && desc.dataSource.forcedSelection) {
            addButton.setVisibility(View.GONE);
        }
        searchLayout.setVisibility(searchVisible ? View.VISIBLE : View.GONE);
    }

    private void showSearchResults(final ArrayList<AutoCompleteSearchResult> result) {
        // SuggestionAdapter swap
        suggestionAdapter = new AutoCompleteAdapter(getContext(), mailInput, field, desc.dataSourceType, desc.dataSource);
        updateSearchResults(result);
        mailInput.setAdapter(suggestionAdapter);
        mailInput.showDropDown();

    }


    private void showCachePopup() {
        // This view is passed as the listener, so picks and removals in the popup come back
        // through onValueSet and onValueRemoved; a null popup shows nothing.
        popupWindow = createDropdownPopup(this);

        if (popupWindow != null) {
            requestFocus();
            // Closes any open suggestion dropdown so the two popups do not overlap.
            if (mailInput.isPopupShowing()) {
                mailInput.dismissDropDown();
            }

            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            int xPadding = 10;
            // Anchored under the input, shifted 10 px horizontally.
            popupWindow.showAsDropDown(mailInput, xPadding, 0, Gravity.CENTER);
        }

    }


    private boolean addTarget(NotificationTarget target, boolean fromList) {
        // Returns true only when the address was added. Null or empty targets return false
        // silently; the nbMaxMail limit is not checked here, so callers check it first.
        if (target != null && !TextUtils.isEmpty(target.target)) {
            if (EmailValidator.isValid(target.target)) {

                if (!targetAdapter.containsTarget(target.target)) {
                    targetAdapter.addTarget(target);
                    ((NotificationField) field).getUpdater().setModified(true);
                    mailInput.setText("");
                    return true;
                } else {

                    // Tell the user the mail is already in the recipient list.
                    ErrorNotifier.show(getContext(), TAG, getContext().getString(StringRes.mail_already_added));

                    // Picks from the list clear the input; a typed duplicate stays in the field so
                    // the user can edit it.
                    if (fromList) {
                        mailInput.setText("");
                    }
                    return false;
                }
            } else {

                // Tell the user the email is invalid
                ErrorNotifier.show(getContext(), TAG, getContext().getString(StringRes.invalid_mail));
                // An invalid address is always cleared from the input, whatever its source.
                mailInput.setText("");

            }
        }
        return false;
    }

    /**
     * True, once the user is told, when the list already holds the configured maximum (-1: no
     * limit).
     */
    private boolean maxMailsReached() {
        // A limit of -1 never triggers; with nbMaxMail 3 and three recipients present, this shows
        // the message and returns true.
        if (desc.nbMaxMail != -1 && targetAdapter.getItemCount() >= desc.nbMaxMail) {
            // Tell the user the maximum is reached.
            ErrorNotifier.show(getContext(), TAG, getContext().getString(StringRes.max_mails_reached));
            return true;
        }
        return false;
    }

    /**
     * Parses a semicolon-separated value string into valid targets and appends new
     * recipients to the current list.
     *
     * @param text the raw targets string.
     */
    private void addTargetsFromText(String text) {
        NotificationField notifField = (NotificationField) field;


        if (!TextUtils.isEmpty(text)) {
            // Parsing into targets is delegated to NotificationFieldData; a null Value means
            // nothing was parsed, and the field is left unmodified.
            NotificationFieldData evaluator = new NotificationFieldData();
            evaluator.setForcedValue(text, notifField);
            //Interpret all Emails found, check that they're not already in the recipient list and add them.


            if (evaluator.Value != null) {

                List<NotificationTarget> targets = evaluator.Value.getSelectedTargets();
                int duplicatedEmails = 0;


                // Invalid addresses are skipped without a message; the first time the limit is hit
                // the loop stops, leaving later addresses unadded.
                for (NotificationTarget target : targets) {
                    if (EmailValidator.isValid(target.target)) {

                        if (!targetAdapter.containsTarget(target.target)) {
                            if (maxMailsReached()) {
                                break;
                            }
                            targetAdapter.addTarget(target);
                        } else {
                            // Duplicates are only counted here so a single message can report them
                            // all after the loop.
                            duplicatedEmails++;
                        }

                    }
                }

                // Tell the user some mails are already in the recipient list.
                if (duplicatedEmails > 0) {
                    String contactAlreadyExists = getContext().getString(StringRes.mail_already_added);
                    // The plural string is used for more than one duplicate, and both are
                    // formatted with the count: three duplicates produce the plural text with 3.
                    if (duplicatedEmails > 1) {
                        contactAlreadyExists = getContext().getString(StringRes.mails_already_added);
                    }
                    ErrorNotifier.show(getContext(), TAG, String.format(contactAlreadyExists, duplicatedEmails));
                }

                // Runs whenever parsing produced a value, even if every address was a duplicate or
                // invalid.
                notifField.getUpdater().setModified(true);
                mailInput.setText("");
            }
        }
    }

    /**
     * Refreshes the current dropdown results with a new result list.
     *
     * @param results the results to display.
     */
    public void updateSearchResults(ArrayList<AutoCompleteSearchResult> results) {
        // SuggestionAdapter swap
        if (suggestionAdapter == null) {
            // Lazily created for paths where setupAutoComplete did not build one.
            suggestionAdapter = new AutoCompleteAdapter(getContext(), mailInput, field, desc.dataSourceType, desc.dataSource);
        }
        suggestionAdapter.setResults(results);
        mailInput.showDropDown();


    }


    /**
     * Shows the cache-entry button when cached values exist and no selection is forced.
     */
    public void setupCacheButton() {
        // Forced selection hides the cache button even when cached values exist.
        boolean forcedSelection = desc.dataSource != null && desc.dataSource.forcedSelection;
        List<CacheFieldData> cache = field.getCache();

        // Needs a positive LRU size and at least one cached entry.
        if (desc.lruCount > 0 && cache != null && cache.size() > 0 && !forcedSelection) {
            cacheButton.setVisibility(View.VISIBLE);
            cacheButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCachePopup();
                }
            });
        } else {
            cacheButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns whether the secondary "search in all organizational units" option is enabled.
     *
     * @return {@code true} when the search-all checkbox is selected.
     */
    public boolean isSearchAllChecked() {
        return searchAllCheck.isChecked();
    }

    /**
     * Applies a value received from the cache popup and dismisses it.
     *
     * @param value the cached value to apply.
     */
    @Override
    public void onValueSet(String value) {
        // Cached text is added unless selection is forced and no suggestion adapter exists; the
        // popup is dismissed in every case, so it must already have been created.
        if (desc.dataSource == null || !desc.dataSource.forcedSelection || suggestionAdapter != null) {
            addTargetsFromText(value);
        }
        popupWindow.dismiss();
    }

    /**
     * Returns whether the "send me the notification" toggle is enabled.
     *
     * @return {@code true} when automatic self-notification is selected.
     */
    public boolean isAutoSendChecked() {
        return autoSendCheck.isChecked();
    }

    @Override
    public void onValueRemoved(String value) {
        // When the count returned after deleting drops below 1, the open popup closes and the
        // cache button is hidden.
        int cacheCount = field.deleteCachedValue(value);
        if (cacheCount < 1) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            cacheButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNotificationTarget(NotificationTarget target) {
        // The field is marked modified only when the adapter actually removed the target.
        if (targetAdapter.removeTarget(target)) {
            ((NotificationField) field).getUpdater().setModified(true);
        }
    }

    @Override
    public OperatorResult getOperatorResult() {

        StringBuilder valueToWrite = new StringBuilder();

        List<NotificationTarget> result = getSelectedMails();

        if (result != null) {

            for (NotificationTarget target : result) {
                valueToWrite.append(target.target + ";");

            }

            OperatorResult opR = new OperatorResult();
            opR.EvalResult = valueToWrite.toString();
            opR.EvalResultType = 7;
            return opR;
        }
        return null;
    }

    /**
     * Returns the notification recipients currently displayed in the adapter.
     *
     * @return selected notification targets.
     */
    public List<NotificationTarget> getSelectedMails() {
        return targetAdapter.getTargets();
    }

    @Override
    public void reset() {
        // Unchecking auto-send fires its listener when it was checked on an editable field,
        // marking the field modified.
        autoSendCheck.setChecked(false);
        setSelectedMails(new ArrayList<>());
    }

    @Override
    public FillState getFillState() {

        // A view that is not visible reports NA whatever its contents.
        if (getVisibility() != View.VISIBLE) {
            return FillState.NA;
        }

        // The auto-send box counts only when the descriptor shows it, so a checked but hidden box
        // does not fill the field.
        boolean hasAutoSendOption = desc.showAutoSendToMe && autoSendCheck.isChecked();
        boolean hasTarget = getSelectedMails() != null && getSelectedMails().size() > 0;

        if (!hasAutoSendOption && !hasTarget) {
            return FillState.Empty;
        } else {
            return FillState.Filled;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.notification_add_button) {

            if (!TextUtils.isEmpty(mailInput.getText())) {

                String value = mailInput.getText().toString().trim();
                if (value.contains(";")) {
                    addTargetsFromText(value);
                } else if (EmailValidator.isValid(value)) {
                    // Same limit rule as maxMailsReached, checked inline: -1 means unlimited,
                    // otherwise the current count must be below nbMaxMail.
                    if (desc.nbMaxMail == -1 || targetAdapter.getItemCount() < desc.nbMaxMail) {
                        NotificationTarget target = new NotificationTarget();
                        target.target = value;
                        addTarget(target, false);
                    } else {
                        // Tell the user the maximum is reached.
                        ErrorNotifier.show(getContext(), TAG, getContext().getString(StringRes.max_mails_reached));
                    }
                } else {
                    // Tell the user the email is invalid
                    ErrorNotifier.show(getContext(), TAG, getContext().getString(StringRes.invalid_mail));
                }
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        ArrayList<AutoCompleteSearchResult> res = null;
        TypeReference<ArrayList<AutoCompleteSearchResult>> type = new TypeReference<ArrayList<AutoCompleteSearchResult>>() {
        };

        // Check if state is a bundle (contains our custom data)
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Only a saved true is applied, so an absent or false value leaves the box unchanged.
            Boolean checked = bundle.getBoolean(checkValueKey, false);
            if (checked) {
                searchAllCheck.setChecked(checked);
            }

            res = bundle.getParcelableArrayList(targetDataKey);
            List<NotificationTarget> targets = bundle.getParcelableArrayList(selectedMailsKey);


            // An absent or empty saved list leaves the adapter's current recipients in place.
            if (targets != null && !targets.isEmpty() && targetAdapter != null) {
                targetAdapter.setTargets(targets);

            }

            if (bundle.getBoolean(showPopupKey, false)) {
                Handler handler = new Handler();
                // Reopening is delayed 500 ms, so it runs after the restore has finished.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        showCachePopup();
                    }
                }, 500);
            }

            // The parent state is unwrapped here; a state that is not a Bundle goes to the parent
            // unchanged.
            state = bundle.getParcelable("superState");

        }
        super.onRestoreInstanceState(state);

        // Saved suggestions are shown again after the same 500 ms delay, through a freshly built
        // adapter.
        if (res != null) {
            final ArrayList<AutoCompleteSearchResult> populateResults = res;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    showSearchResults(populateResults);
                }
            }, 500);
        }

    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        bundle.putParcelable("superState", super.onSaveInstanceState());

        // Saved only while the box is visible; otherwise restore reads false and leaves the box
        // alone.
        if (searchAllCheck.getVisibility() == View.VISIBLE) {
            bundle.putBoolean(checkValueKey, searchAllCheck.isChecked());
        }

        if (suggestionAdapter != null) {
            bundle.putBoolean(searchRunningKey, suggestionAdapter.isLoading());
        }

        // Save selected recipients
        if (targetAdapter != null && targetAdapter.getItemCount() > 0) {
            // Only a non-empty recipient list is saved, matching the restore side, which ignores
            // empty lists.
            bundle.putParcelableArrayList(selectedMailsKey, (ArrayList<NotificationTarget>) targetAdapter.getTargets());
        }

        // Save displayed search results
        if (mailInput.isPopupShowing() && suggestionAdapter != null) {
            ArrayList<AutoCompleteSearchResult> cachedData = suggestionAdapter.getResults();
            if (cachedData != null) {
                bundle.putParcelableArrayList(targetDataKey, cachedData);
            }
        }

        // Remember whether the cache popup was showing
        if (popupWindow != null && popupWindow.isShowing()) {
            bundle.putBoolean(showPopupKey, true);
            popupWindow.dismiss();
        }

        return bundle;
    }

    @Override
    public void setReadOnly(boolean isReadOnly) {

        if (isReadOnly) {
            // The cache button is only hidden here; it is never re-shown when editing is enabled
            // again, as only setupCacheButton shows it.
            cacheButton.setVisibility(View.GONE);
        }
        targetAdapter.setReadOnly(isReadOnly);
        autoSendCheck.setEnabled(isReadOnly ? false : true);
        // Hiding the input layout removes manual entry and the add button area while read-only.
        inputLayout.setVisibility(isReadOnly ? View.GONE : View.VISIBLE);

    }

    /**
     * Sets the state of the secondary search-all checkbox.
     *
     * @param checked {@code true} to enable the broader organizational search.
     */
    public void setSearchAllUO(boolean checked) {
        searchAllCheck.setChecked(checked);
    }

    /**
     * Replaces the currently displayed notification recipients.
     *
     * @param mails recipients to display.
     */
    public void setSelectedMails(List<NotificationTarget> mails) {
        // Replaces the list wholesale and does not mark the field modified.
        this.targetAdapter.setTargets(mails);
    }

    /**
     * Sets the state of the auto-send toggle.
     *
     * @param checked {@code true} to enable automatic self-notification.
     */
    public void setWantToReceiveMail(boolean checked) {
        autoSendCheck.setChecked(checked);
    }

}
