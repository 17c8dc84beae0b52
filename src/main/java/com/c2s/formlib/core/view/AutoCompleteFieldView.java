/*
 * Android form field view that wraps a text input with autocomplete suggestions, a dropdown action
 * button, a recent-values popup, an erase button and an optional checkbox that toggles the search
 * filter. The constructor inflates the layout and sets the input type from the edit description.
 * It then attaches a search adapter for AzureAD, Family and Contact sources and applies the
 * read-only state. When the data source forces a selection, picking a suggestion locks the input
 * until the erase button is pressed, and getFillState only counts text equal to the selected
 * value. Saved state carries the checkbox, erase button, open suggestion list and open popup
 * across recreation, and the popups are reopened after a 500 ms delay.
 */
package com.c2s.formlib.core.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import app.adapters.AutoCompleteAdapter;
import app.crashlog.CrashLogger;
import debug.DebugFlags;
import app.form.field.AutoCompleteFieldItem;
import app.form.field.BaseField;
import app.form.field.FillState;
import app.input.InputActionHelper;
import app.resources3.AnimRes;
import app.resources3.DrawableRes;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;
import com.c2s.formlib.core.controls.AutoCompleteTextView;
import com.c2s.formlib.data.AutoCompleteSearchResult;
import com.c2s.formlib.data.CacheFieldData;
import com.c2s.formlib.model.items.DataSourceInformations;
import com.c2s.formlib.model.items.DataSourceType;
import com.c2s.formlib.model.items.EditDesc;
import com.c2s.formlib.model.items.compute.OperatorResult;
import util.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteFieldView extends BaseFieldView implements FieldActionListener, View.OnClickListener, ValueListener2 {

    /**
     * Field description cast to EditDesc; it supplies the line count, edit format, data source
     * type and settings, and lruCount used throughout the view.
     */
    private EditDesc editDesc;

    private AutoCompleteTextView autoCompleteView;
    /**
     * Kept so setReadOnly can remove the previous watcher before adding a new one; otherwise
     * repeated calls would stack listeners that each mark the field changed.
     */
    private TextWatcher textWatcher;

    private ImageView dropdownButton;
    private ImageView lruButton;
    private CheckBox checkBox;
    private ImageView eraseButton;
    /**
     * Stays null unless the source type is AzureAD, Family or Contact, or saved results were shown
     * again after restore.
     */
    private AutoCompleteAdapter searchAdapter;

    /**
     * Recent-values popup built by showPopup; null until it is first created.
     */
    private PopupWindow popupWindow;

    /**
     * True while a forced selection is locked, and saved so the erase button reappears after
     * recreation.
     */
    private boolean eraseButtonShown = false;


    @SuppressLint("ClickableViewAccessibility")
    public AutoCompleteFieldView(Context context, BaseField field) {
        super(context, field);

        editDesc = (EditDesc) field.getDesc();

        LayoutInflater.from(context).inflate(LayoutRes.autoCompleteFieldLayout, this);

        checkBox = (CheckBox) findViewById(ResourceIds.checkBox);
        eraseButton = (ImageView) findViewById(ResourceIds.eraseButton);
        autoCompleteView = (AutoCompleteTextView) findViewById(ResourceIds.autoCompleteView);
        dropdownButton = (ImageView) findViewById(ResourceIds.dropdownButton);
        lruButton = (ImageView) findViewById(ResourceIds.lruButton);

        dropdownButton.setOnClickListener(this);
        eraseButton.setOnClickListener(this);

        applyDefaultLayout();

        initLabel(ResourceIds.labelView);
        initHelpIcon(ResourceIds.helpIcon);
        initRequiredIndicator(ResourceIds.requiredIndicator);
        initImportanceIcon(ResourceIds.importanceIcon);

        makeBold(autoCompleteView);
        autoCompleteView.setLines(editDesc.lines);

        // Only the Text and Email formats get an explicit input type here; other formats keep
        // whatever the layout defines.
        switch (editDesc.editformat) {

            case Text:
            case Email:
                // For example, lines=3 gives text, no-suggestions and multi-line flags, while
                // lines=1 gives text and no-suggestions with single-line mode on.
                autoCompleteView.setInputType(editDesc.lines > 1 ?
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE :
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                autoCompleteView.setSingleLine(editDesc.lines == 1);
                break;
        }

        // The checkbox and adapter are set up before the LRU button and read-only state, because
        // setReadOnly(true) must hide the LRU button that updateLruButton may just have shown and
        // disable the checkbox.
        updateCheckBox();
        setupAutoComplete();

        updateLruButton();

        setReadOnly(isEffectivelyReadOnly());
    }

    private void setupAutoComplete() {

        DataSourceType type = editDesc.dataSourceType;
        // Only these three source types get a search adapter and a search icon; other types get no
        // adapter and no compound drawables.
        if (type == DataSourceType.AzureAD || type == DataSourceType.Family || type == DataSourceType.Contact) {
            searchAdapter = new AutoCompleteAdapter(this.getContext(), autoCompleteView, field, editDesc.dataSourceType, editDesc.dataSource);
            autoCompleteView.setAdapter(searchAdapter);

            autoCompleteView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                    AutoCompleteSearchResult result = (AutoCompleteSearchResult) parent.getAdapter().getItem(position);
                    // A null item at the clicked position is ignored.
                    if (result != null)
                        selectResult(result);
                }
            });
            autoCompleteView.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.searchIcon, 0, 0, 0);
            autoCompleteView.setCompoundDrawablePadding(10);
        } else {
            autoCompleteView.setCompoundDrawables(null, null, null, null);
            autoCompleteView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private void updateCheckBox() {
        // The checkbox is shown only for Family sources whose data source leaves forceSearchAllUO
        // unset. Toggling it passes the checked state and the current text to the adapter filter,
        // then filters again so the dropdown updates at once.
        if (editDesc.dataSourceType == DataSourceType.Family && editDesc.dataSource != null && editDesc.dataSource.forceSearchAllUO == null) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setEnabled(true);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean chk) {
                    String value = autoCompleteView.getText().toString();

                    if (searchAdapter != null)
                        searchAdapter.setFilterState(chk, value);

                    autoCompleteView.filterAndShow();
                }
            });
        } else
            checkBox.setVisibility(View.GONE);
    }

    private void selectResult(AutoCompleteSearchResult result) {
        // With forced selection the input is locked before the result reaches the field, so the
        // chosen text can't be edited afterwards.
        if (editDesc.dataSource != null && editDesc.dataSource.forcedSelection) {
            lockSelection();
        }

        field.onAutoCompleteResult(result);
    }

    private void showSearchResults(ArrayList<AutoCompleteSearchResult> results) {
        // Used on restore: a new adapter is built, filled with the saved results, attached, and
        // then the dropdown is shown.
        searchAdapter = new AutoCompleteAdapter(this.getContext(), autoCompleteView, field, editDesc.dataSourceType, editDesc.dataSource);
        setSearchResults(results);
        autoCompleteView.setAdapter(searchAdapter);
        autoCompleteView.showDropDown();
    }

    private void showPopup() {
        // The popup comes from createDropdownPopup with this view as argument; when it returns
        // null, nothing happens. Any open suggestion dropdown is dismissed first so only one list
        // is visible.
        popupWindow = createDropdownPopup(this);
        if (popupWindow != null) {
            requestFocus();

            if (autoCompleteView.isPopupShowing())
                autoCompleteView.dismissDropDown();

            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            // Anchored below the input with a horizontal offset of 40 pixels.
            popupWindow.showAsDropDown(autoCompleteView, (int) 40.0f, 0, Gravity.CENTER);
        }
    }

    /**
     * Suggestions found by the data source search.
     */
    public void setSuggestions(ArrayList<AutoCompleteSearchResult> results) {
        setSearchResults(results);
    }

    public void setSearchResults(ArrayList<AutoCompleteSearchResult> results) {
        // Relies on searchAdapter being set, which holds for AzureAD, Family or Contact sources or
        // after showSearchResults.
        searchAdapter.setResults(results);
        autoCompleteView.showDropDown();
    }

    public void updateLruButton() {

        boolean forceSelect = editDesc.dataSource != null && editDesc.dataSource.forcedSelection;
        List<CacheFieldData> cache = field.getCache();

        // The button is shown only when lruCount is positive, the field has cached values and
        // selection is not forced. For example, lruCount=5 with two cached values and no forced
        // selection shows it, and an empty cache hides it.
        if (editDesc.lruCount > 0 && cache != null && cache.size() > 0 && !forceSelect) {
            lruButton.setVisibility(View.VISIBLE);
            lruButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopup();
                }
            });
        } else
            lruButton.setVisibility(View.GONE);
    }

    /**
     * After a forced selection, the erase button replaces the LRU button and both the field and
     * the input become read-only until erase clears them.
     */
    public void lockSelection() {
        eraseButtonShown = true;
        lruButton.setVisibility(View.GONE);
        eraseButton.setVisibility(View.VISIBLE);
        field.setReadOnly(true);
        autoCompleteView.setEnabled(false);
    }

    // ValueListener2
    @Override
    public void onValueSet(String value) {
        // Under forced selection without a search adapter, the chosen recent value is not written
        // into the input; in every other case it replaces the text.
        if (editDesc.dataSource == null || !editDesc.dataSource.forcedSelection || searchAdapter != null)
            autoCompleteView.setText(value);

        popupWindow.dismiss();
    }

    @Override
    public void onValueRemoved(String value) {
        // Removes the value from the field cache. When the returned count is below 1, the popup is
        // closed and the LRU button hidden.
        int n = field.deleteCachedValue(value);
        if (n < 1) {
            if (popupWindow != null && popupWindow.isShowing())
                popupWindow.dismiss();

            lruButton.setVisibility(View.GONE);
        }
    }

    // FieldActionListener
    @Override
    public void onTextBound(String text, EditText editText) {
        // Inserts text at the caret, replaces any selected range, adds spaces so it doesn't run
        // into neighbouring words, and then selects what was inserted. Example: "abcd" with caret
        // at 2 and text "x" becomes "ab x cd", with the selection from 2 to 5.
        StringBuilder sb = new StringBuilder(editText.getText().toString());
        int xDeb = editText.getSelectionStart();
        int xFin = editText.getSelectionEnd();

        if (xDeb < xFin)
            sb.delete(xDeb, xFin);

        String t = text;
        // A leading space is added only when not at the start and the previous character is not a
        // space.
        if (xDeb > 0 && sb.charAt(xDeb - 1) != ' ' && !t.startsWith(" "))
            t = " " + t;

        // A trailing space is added only when a non-space character follows the insertion point.
        if (xDeb > 0 && xDeb < sb.length() && sb.charAt(xDeb) != ' ' && !t.endsWith(" "))
            t += " ";

        if (xDeb < sb.length())
            sb.insert(xDeb, t);
        else
            sb.append(t);

        int newSelectionPos = xDeb + t.length();

        if (DebugFlags.enabled) {
            CrashLogger.getInstance().logNotice(className, String.format("onListeningResult xDeb=%1$d, xFin=%2$d newText=%3$s newSelectionPos=%4$d", xDeb, xFin, sb.toString(), newSelectionPos));
        }

        editText.setText(sb.toString());

        // With empty text at position 0, the selection is left untouched.
        if (newSelectionPos > 0)
            editText.setSelection(xDeb, newSelectionPos);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.dropdownButton) {
            // The dropdown button hands this view, the input and the button itself to
            // InputActionHelper.
            InputActionHelper.startAction(this, autoCompleteView, dropdownButton);
        } else if (v.getId() == ResourceIds.eraseButton) {
            // Erase acts only while the field's reference is not read-only. It unlocks the input,
            // clears the text and works out the LRU button again.
            if (!field.getReference().isReadOnly()) {
                eraseButtonShown = false;
                field.setReadOnly(false);
                autoCompleteView.setText("");
                autoCompleteView.setEnabled(true);
                updateLruButton();
                eraseButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public OperatorResult getOperatorResult() {
        String val = autoCompleteView.getText().toString();
        OperatorResult opVal = new OperatorResult();
        opVal.EvalResult = val;
        opVal.EvalResultType = 7;
        return opVal;
    }

    public String getText() {
        return autoCompleteView.getText().toString();
    }

    @Override
    public void onPrimaryIconClick(ImageView view) {
        view.setImageDrawable(ContextCompat.getDrawable(this.getContext(), DrawableRes.clearIcon));
    }


    @Override
    public void onSecondaryIconClick(ImageView view) {
        view.setImageDrawable(ContextCompat.getDrawable(this.getContext(), DrawableRes.clearIcon));
        // getSelectionEnd returns -1 when there is no selection; otherwise the caret collapses to
        // the end of the current selection.
        int pos = autoCompleteView.getSelectionEnd();
        if (pos != -1) {
            autoCompleteView.setSelection(pos);
        }
    }

    @Override
    public void onTertiaryIconClick(ImageView view) {
        view.setImageDrawable(ContextCompat.getDrawable(this.getContext(), DrawableRes.dropdownIcon));
    }

    @Override
    public FillState getFillState() {
        // Under forced selection, text counts as filled only when StringHelper.equalsIgnoreEmpty
        // matches it to the field's selected value. Otherwise any non-empty text counts.
        if (editDesc.dataSource != null && editDesc.dataSource.forcedSelection) {
            AutoCompleteFieldItem item = (AutoCompleteFieldItem) field;

            Editable text1 = autoCompleteView.getText();

            if (text1 != null && StringHelper.equalsIgnoreEmpty(text1.toString(), item.getSelectedValue())) {
                return FillState.Filled;
            }

            return FillState.Empty;
        } else {
            if (autoCompleteView.getText().length() > 0)
                return FillState.Filled;
            else
                return FillState.Empty;
        }
    }

    @Override
    public void reset() {
        autoCompleteView.setText("");
    }

    @Override
    public void validate() {
        // Validation failure is signalled by focusing the input and playing the shake animation.
        autoCompleteView.requestFocus();
        Animation shakeAnimation = AnimationUtils.loadAnimation(getContext(), AnimRes.shakeAnimation);
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            private int mRepeatCount = 5;

            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
                // The counter goes 5, 4, 3, 2, 1, 0, so the animation is cleared on the sixth
                // repeat callback.
                if (mRepeatCount-- <= 0)
                    autoCompleteView.clearAnimation();
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        autoCompleteView.startAnimation(shakeAnimation);
    }

    @Override
    public void setReadOnly(boolean readOnly) {

        // Read-only hides the dropdown and LRU buttons, blocks focus, disables the checkbox and
        // drops the watcher. Editable mode installs a fresh watcher and runs updateCheckBox again,
        // but it does not show the LRU button again.
        dropdownButton.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        autoCompleteView.setFocusableInTouchMode(!readOnly);
        autoCompleteView.setFocusable(!readOnly);

        if (readOnly) {
            lruButton.setVisibility(View.GONE);
            checkBox.setEnabled(false);

            if (textWatcher != null)
                autoCompleteView.removeTextChangedListener(textWatcher);
        } else {
            dropdownButton.setVisibility(View.VISIBLE);

            if (textWatcher != null)
                autoCompleteView.removeTextChangedListener(textWatcher);

            textWatcher = new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    BaseField item = field;

                    // Text inserted by choosing a completion does not mark the field changed, but
                    // typed text does. Text that is empty or shorter than the threshold hides the
                    // adapter's loading indicator; for example, threshold 3 with "ab" hides it.
                    if (!autoCompleteView.getPerformingCompletion()) {
                        item.getUpdater().markChanged(true);
                        if (editDesc.dataSource != null && (TextUtils.isEmpty(s.toString()) || s.toString().length() < editDesc.dataSource.threshold) && searchAdapter != null) {
                            searchAdapter.hideLoading();
                        }
                    }
                }
            };
            autoCompleteView.addTextChangedListener(textWatcher);
            updateCheckBox();
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable inState) {
        if (DebugFlags.enabled) {
            CrashLogger.getInstance().logNotice(className, "onRestoreInstance");
        }

        ArrayList<AutoCompleteSearchResult> targetDatas = null;

        Parcelable superState = inState;
        // Accepts either the Bundle written by onSaveInstanceState or the parent's own state
        // passed straight through.
        if (inState instanceof Bundle) {
            Bundle b = (Bundle) inState;
            Boolean private_value = b.getBoolean("check_value", false);

            if (private_value)
                checkBox.setChecked(true);

            targetDatas = b.getParcelableArrayList("target_data");

            eraseButtonShown = b.getBoolean("show_eraze_button", false);
            if (eraseButtonShown)
                eraseButton.setVisibility(View.VISIBLE);

            boolean showPopup = b.getBoolean("show_popup_window_cache", false);
            // The recent-values popup is reopened 500 ms later instead of during the restore call
            // itself.
            if (showPopup) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        showPopup();
                    }
                }, 500);
            }

            superState = b.getParcelable("superState");
        }

        // The parent restores from the nested superState, or from the raw state when no Bundle was
        // saved.
        super.onRestoreInstanceState(superState);

        // Saved suggestions are shown again 500 ms later through a new adapter built by
        // showSearchResults.
        if (targetDatas != null) {
            final ArrayList<AutoCompleteSearchResult> restoredDatas = targetDatas;

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    showSearchResults(restoredDatas);
                }
            }, 500);
        }

    }

    @Override
    public Parcelable onSaveInstanceState() {
        if (DebugFlags.enabled) {
            CrashLogger.getInstance().logNotice(className, "onSaveInstance");
        }

        // The parent state is wrapped in a Bundle. The checkbox value is saved only while it is
        // visible, and the erase flag only under forced selection.
        Parcelable superData = super.onSaveInstanceState();
        Bundle b = new Bundle();

        b.putParcelable("superState", superData);
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE)
            b.putBoolean("check_value", checkBox.isChecked());

        if (editDesc.dataSource != null && editDesc.dataSource.forcedSelection)
            b.putBoolean("show_eraze_button", eraseButtonShown);

        if (searchAdapter != null)
            b.putBoolean("search_running", searchAdapter.isLoading());

        // Results are saved only while the dropdown is open and they are not null; the dropdown is
        // then dismissed.
        if (autoCompleteView.isPopupShowing() && searchAdapter != null) {
            ArrayList<AutoCompleteSearchResult> list = searchAdapter.getResults();
            if (list != null) {
                b.putParcelableArrayList("target_data", list);
                autoCompleteView.dismissDropDown();
            }
        }

        // An open recent-values popup is recorded and dismissed so it can be reopened on restore.
        if (popupWindow != null && popupWindow.isShowing()) {
            b.putBoolean("show_popup_window_cache", true);
            popupWindow.dismiss();
        }

        return (Parcelable) b;
    }

    public void setText(String text) {
        autoCompleteView.setText(text);
    }

}
