/*
 * Renders a form field whose value comes from an action: a button that runs the action, a summary
 * line with a clear button, and a cache icon that opens a dropdown of previously stored values.
 * The constructor binds the child views, then applies read-only state, which also decides whether
 * the button and clear listeners are attached. A button click either opens an ActionDialogFragment
 * or, when the field's QC script returns false, collects the current form values for the action's
 * parameters and sends the action at once. A value picked in the dropdown arrives in onValueSet as
 * JSON and is set on the field. The summary text and whether the popup was open are carried across
 * state save and restore in a Bundle that wraps the parent's state.
 */
package com.c2s.formlib.core.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.c2s.formlib.data.ActionData;
import com.c2s.formlib.data.CacheFieldData;
import com.c2s.formlib.model.items.ActionFieldDesc;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.itemsdata.FieldDataList;
import com.fasterxml.jackson.core.type.TypeReference;

import action.dialog.ActionDialogFragment;
import app.form.field.ActionFormField;
import app.form.field.BaseField;
import app.form.field.FillState;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;
import json.JsonMapperProvider;
import app.crashlog.CrashLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ActionFieldView extends BaseFieldView implements Button.OnClickListener, ValueListener2{
    /**
     * Bundle keys written by onSaveInstanceState and read back by onRestoreInstanceState; both
     * methods must use the same keys.
     */
    private static String SUMMARY_KEY = "key_bundle_summary";
    private static String POPUP_SHOWN_KEY = "show_popup_window_cache";

    private ActionFieldDesc actionDesc;
    /**
     * Stays null until showPopup runs, and is replaced each time it runs.
     */
    private PopupWindow popupWindow;
    private Button actionButton;
    private TextView summaryView;
    private ImageView cacheIcon;
    private ConstraintLayout summaryLayout;
    private ImageView clearButton;

    /**
     * The field's descriptor must be an ActionFieldDesc, and the field is later cast to
     * ActionFormField, so any other field type fails with a ClassCastException.
     */
    public ActionFieldView(Context context, BaseField field) {
        super(context, field);
        this.actionDesc = (ActionFieldDesc) field.getFieldDesc();

        LayoutInflater.from(context).inflate(LayoutRes.ACTION_FIELD, this);
        applyDefaultLayout();

        initLabel(ResourceIds.FIELD_LABEL);
        initRequiredIndicator(ResourceIds.REQUIRED_INDICATOR);
        initHelpIcon(ResourceIds.HELP_ICON);
        initImportanceIcon(ResourceIds.IMPORTANCE_ICON);

        actionButton = findViewById(ResourceIds.ACTION_BUTTON);
        summaryView = findViewById(ResourceIds.SUMMARY_VIEW);
        cacheIcon = findViewById(ResourceIds.CACHE_ICON);
        summaryLayout = findViewById(ResourceIds.SUMMARY_LAYOUT);
        clearButton = findViewById(ResourceIds.CLEAR_BUTTON);

        // A null or empty action label falls back to "Action"; the dialog title uses the same
        // fallback.
        actionButton.setText((TextUtils.isEmpty(actionDesc.actionLabel)) ? "Action" : actionDesc.actionLabel);

        // Read-only state is applied after every child view is bound, because both calls touch
        // those views.
        updateCacheVisibility(isEffectivelyReadOnly());

        setReadOnly(isEffectivelyReadOnly());
    }

    /**
     * Hides the cache icon when the field is read-only or has no cached values (null or empty
     * list). Otherwise it shows the icon and makes a tap open the value dropdown.
     */
    private void updateCacheVisibility(boolean isReadOnly) {
        if (isReadOnly) {
            cacheIcon.setVisibility(View.GONE);
        } else {
            List<CacheFieldData> cache = field.getCache();
            if (cache != null && !cache.isEmpty()) {
                cacheIcon.setVisibility(View.VISIBLE);
                cacheIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopup();
                    }
                });
            } else {
                cacheIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing when the descriptor has no action data. The dialog gets the action's parameter
     * descriptors and reports back to the field itself.
     */
    private void showActionDialog() {
        ActionData actionData = actionDesc.actionData;
        if (actionData != null) {
            List<FieldDesc> params = actionData.params;
            String title = (TextUtils.isEmpty(actionDesc.actionLabel)) ? "Action" : actionDesc.actionLabel;
            ActionDialogFragment dialog = new ActionDialogFragment(title, params, isEffectivelyReadOnly());
            dialog.setListener((ActionFormField) field);

            // The context must be a FragmentActivity, and the field's full id serves as the
            // fragment tag.
            dialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), field.getFullId());
        }
    }

    @Override
    public void onClick(View v) {
        ActionFormField actionField = (ActionFormField) field;
        if (v.getId() == ResourceIds.ACTION_BUTTON) {
            if (actionDesc.isPopup) {
                showActionDialog();
            } else {
                // The action is sent directly only when runQcScript returns false; a true result
                // skips sending.
                if (!actionField.runQcScript()) {
                    FieldDataList params = new FieldDataList();
                    FieldDesc desc = actionField.getFieldDesc();
                    // Stays null when the descriptor has no action data, in which case the null
                    // parameter list is passed to the form manager as is.
                    List<FieldDesc> descList = null;
                    if (desc != null) {
                        ActionFieldDesc fieldDesc = (ActionFieldDesc) desc;
                        if (fieldDesc != null && fieldDesc.actionData != null) {
                            descList = fieldDesc.actionData.params;
                        }
                    }
                    List<FieldData> actualValues = actionField.getFormManager().getActualValuesInForm(actionField.getBinding().path, descList);
                    // A null or empty result still sends the action, just with an empty parameter
                    // list.
                    if (actualValues != null && !actualValues.isEmpty()) {
                        params.addAll(actualValues);
                    }
                    actionField.sendAction(params, null);
                }
            }
        } else if (v.getId() == ResourceIds.CLEAR_BUTTON){
            // Clearing hides the summary first and then resets the field's action state.
            setSummary("");
            actionField.resetAction();
        }
    }

    @Override
    public void onValueSet(String data) {
        if (!TextUtils.isEmpty(data)) {
            ActionFormField actionField = (ActionFormField) field;
            TypeReference<FieldData> ref = new TypeReference<FieldData>() {
            };
            try {
                actionField.setValue(JsonMapperProvider.getMapper().readValue(data, ref));
            } catch (IOException e) {
                CrashLogger.getInstance().logThrowable(className, "Erreur de deserialisation des données du LRU", e);
            }
        }
        popupWindow.dismiss();
    }

    @Override
    public void onValueRemoved(String id) {
        // When the delete returns a count below one, the open popup is closed and the cache icon
        // hidden, since there is nothing left to pick.
        if (field.deleteCachedValue(id) < 1) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            cacheIcon.setVisibility(View.GONE);
        }
    }


    @Override
    public FillState getFillState() {
        if (summaryView == null || TextUtils.isEmpty(summaryView.getText())) {
            return FillState.Empty;
        }
        return FillState.Filled;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            String summary = bundle.getString(SUMMARY_KEY, null);
            if (!TextUtils.isEmpty(summary)) {
                setSummary(summary);
            }
            boolean showPopup = bundle.getBoolean(POPUP_SHOWN_KEY, false);
            if (showPopup) {
                // Réaffiche la popup après un court délai
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPopup();
                    }
                }, 500);
            }
            // The parent's own state was nested under "superState" and must be unwrapped before it
            // is handed back to the superclass.
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        if (summaryView.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(summaryView.getText())) {
            bundle.putString(SUMMARY_KEY, summaryView.getText().toString());
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            bundle.putBoolean(POPUP_SHOWN_KEY, true);
            popupWindow.dismiss();
        }
        return bundle;
    }

    /**
     * The dropdown is built with this view as its listener, which routes selections to onValueSet
     * and deletions to onValueRemoved.
     */
    private void showPopup() {
        PopupWindow popup = createDropdownPopup(this);
        this.popupWindow = popup;
        if (popup != null) {
            requestFocus();
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            // Anchored under the action button, shifted 40 px to the right with no vertical
            // offset.
            popupWindow.showAsDropDown(actionButton, (int) 40.0F, 0, Gravity.CENTER);
        }
    }

    @Override
    public void setReadOnly(boolean isReadOnly) {
        if (isReadOnly) {
            actionButton.setEnabled(false);
            clearButton.setVisibility(View.GONE);
        } else {
            actionButton.setEnabled(true);
            clearButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(this);
            clearButton.setOnClickListener(this);
        }
    }

    /**
     * A null or empty summary clears the text and hides both the text and its layout. Any other
     * value shows both.
     */
    public void setSummary(String summary) {
        boolean isEmpty = TextUtils.isEmpty(summary);
        if (isEmpty) {
            summaryView.setText("");
        } else {
            summaryView.setText(summary);
        }
        summaryLayout.setVisibility((isEmpty) ? View.GONE : View.VISIBLE);
        summaryView.setVisibility((isEmpty) ? View.GONE : View.VISIBLE);
    }
}
