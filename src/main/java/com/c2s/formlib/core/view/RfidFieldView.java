/*
 * Field view for a value read by an NFC scan. The scan button checks the default NfcAdapter; when
 * the context is a ViewFactory, it builds an ActivityBinder bound to the field and shows a prompt.
 * The prompt's key and label depend on whether the field has a repeatable parent and a delimiter.
 * The value appears in a non-focusable EditText: setValue shows string data, setError shows a
 * message in red, and the clear button empties the text and forces an empty value into the field
 * data. getOperatorResult and getFillState read whatever text is shown.
 */
package com.c2s.formlib.core.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.callbacks.ActivityBinder;
import app.callbacks.ViewFactory;
import com.c2s.formlib.model.items.ImportanceLevel;
import com.c2s.formlib.model.items.RfidReaderDesc;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.itemsdata.StringFieldData;
import app.crashlog.CrashLogger;
import app.form.field.BaseField;
import app.form.field.FillState;
import app.form.field.ScanField;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;
import app.resources3.StringRes;

public class RfidFieldView extends BaseFieldView implements View.OnClickListener {

    /**
     * setReadOnly(false) shows the clear button only while this is true; clearValue and
     * startRfidScan set it back to false.
     */
    private boolean showClear;
    private RelativeLayout containerLayout;
    private ImageButton scanButton;
    private EditText inputField;
    /**
     * Captured before any call to setError, so that setValue can undo the red error colour.
     */
    private ColorStateList defaultTextColors;
    private TextWatcher changeWatcher;
    private ImageButton clearButton;
    private LinearLayout valueContainer;

    public RfidFieldView(Context context, BaseField scanField) {
        super(context, scanField);

        ImportanceLevel hl = field.getDescriptor().importance;
        LayoutInflater.from(context).inflate(LayoutRes.rfid_field_view, this);

        applyDefaultLayout();
        initLabel(ResourceIds.rfid_label);
        initHelpIcon(ResourceIds.rfid_help);
        initRequiredIndicator(ResourceIds.required_indicator);
        initImportanceIcon(ResourceIds.rfid_importance);

        containerLayout = (RelativeLayout) findViewById(ResourceIds.rfid_container);
        scanButton = (ImageButton) findViewById(ResourceIds.rfid_scan_button);
        inputField = (EditText) findViewById(ResourceIds.rfid_input);
        defaultTextColors = inputField.getTextColors();
        clearButton = (ImageButton) findViewById(ResourceIds.rfid_clear_button);
        valueContainer = (LinearLayout) findViewById(ResourceIds.rfid_value_container);

        // A non-empty default value from the descriptor is put in the text before any scan.
        String defaultContent = field.getDescriptor().defaultValue;
        if (!TextUtils.isEmpty(defaultContent)) {
            CrashLogger.getInstance().logNotice(className, "mResult.setText" + defaultContent);
            inputField.setText(defaultContent);
        }

        // Focus is turned off so the value cannot be typed; it changes only through scans, errors
        // and clearing.
        inputField.setFocusable(false);
        setReadOnly(isEffectivelyReadOnly());
    }

    /**
     * An empty text hides the value, its container and the clear button. Otherwise the value is
     * shown, and the clear button appears only when the view is editable.
     */
    private void updateVisibility() {
        EditText edittext = inputField;
        if (TextUtils.isEmpty(edittext.getText().toString())) {
            clearButton.setVisibility(GONE);
            inputField.setVisibility(GONE);
            valueContainer.setVisibility(GONE);
        } else {
            inputField.setVisibility(VISIBLE);
            valueContainer.setVisibility(VISIBLE);
            if (isEffectivelyReadOnly()) {
                clearButton.setVisibility(GONE);
            } else {
                clearButton.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Emptying the text fires the watcher if attached. The field data, when present, is then
     * forced to "", and the field is marked changed either way.
     */
    private void clearValue() {
        inputField.setText("");
        inputField.setVisibility(GONE);
        valueContainer.setVisibility(GONE);
        clearButton.setVisibility(GONE);
        FieldData fieldValue = field.getFieldValue();
        if (fieldValue != null) {
            fieldValue.setForcedValue("", field);
        }
        field.getUpdater().markChanged(true);
        showClear = false;
    }

    private void startRfidScan() {
        Context context = getContext();
        // getDefaultAdapter returns null on a device without NFC, which leads, like a disabled
        // adapter, to the toast below.
        NfcAdapter nfcAdapt = NfcAdapter.getDefaultAdapter(context);

        if ((nfcAdapt != null) && nfcAdapt.isEnabled()) {
            if (context instanceof ViewFactory) {
                field.registerResultListener();
                ActivityBinder bindableActivity = ((ViewFactory) context).createView(0);
                bindableActivity.attachTo((Activity) context);
                showClear = false;

                // The same hash code is passed to selectItem and, inside a repeatable parent,
                // begins the prompt label.
                int viewId = field.hashCode(); // code estime unique pour ce field
                bindableActivity.bindListener(field);
                bindableActivity.selectItem(viewId);

                RfidReaderDesc desc = (RfidReaderDesc) field.getDescriptor();

                String label = null;
                String messagePopKey;

                if (field.getParentRepeatable() != null) {
                    if (!TextUtils.isEmpty(desc.delimiter)) {
                        label = viewId + "\u00a4" + desc.delimiter;
                        messagePopKey = "svc_delim_rfid_in_dialog:";
                    } else {
                        label = "" + viewId;
                        messagePopKey = "svc_rfid_in_dialog";
                    }
                } else {
                    if (!TextUtils.isEmpty(desc.delimiter)) {
                        label = desc.delimiter;
                        messagePopKey = "svc_delim_rfid:";
                    } else {
                        messagePopKey = "svc_rfid";
                    }
                }
                bindableActivity.showAlert(messagePopKey, label);
            } else {
                CrashLogger.getInstance().logInfo(className, "Activity Host n'autorise pas la lecture de code rfid");
            }
        } else {
            Toast.makeText(this.getContext(), this.getContext().getResources().getString(StringRes.nfc_unavailable), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public OperatorResult getOperatorResult() {
        // toString gives a non-null string, so a result is built even for empty text, with the
        // text as its value and type code 7.
        OperatorResult opResult = null;
        String stringValue = inputField.getText().toString();
        if (stringValue != null) {
            opResult = new OperatorResult();
            opResult.EvalResult = stringValue;
            opResult.EvalResultType = 7;
        }

        return opResult;
    }

    public String getText() {
        return inputField.getText().toString();
    }

    @Override
    public FillState getFillState() {
        // Any non-empty text counts as filled, including an error message shown by setError.
        boolean isFilled = inputField != null && !TextUtils.isEmpty(inputField.getText().toString());
        if (isFilled) {
            return FillState.Filled;
        } else {
            return FillState.Empty;
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == ResourceIds.rfid_scan_button) {
            startRfidScan();
        } else if (viewId == ResourceIds.rfid_clear_button) {
            clearValue();
        }
    }

    /**
     * The message is shown in red in place of the value. A later setValue with string data
     * restores the colour. When editable, this also fires the watcher and marks the field changed.
     */
    public void setError(String msg) {
        if (inputField != null) {
            inputField.setText(msg);
            CrashLogger.getInstance().logNotice(className, "mResult.setText" + msg);
            inputField.setTextColor(Color.RED);
            inputField.setVisibility(VISIBLE);
            valueContainer.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setReadOnly(boolean isReadonly) {
        // Read-only hides both buttons; listeners and the watcher added earlier stay attached.
        if (isReadonly) {
            scanButton.setVisibility(GONE);
            clearButton.setVisibility(GONE);
        } else {
            scanButton.setVisibility(VISIBLE);
            // The hint and listeners are set only when editable. Each call with false replaces
            // the previous watcher.
            inputField.setHint(StringRes.rfid_hint);
            scanButton.setOnClickListener(this);
            clearButton.setOnClickListener(this);
            // The clear button becomes visible here only if showClear is set; otherwise its
            // visibility is left as it is.
            if (showClear) {
                clearButton.setVisibility(VISIBLE);
            }
            inputField.removeTextChangedListener(changeWatcher);
            inputField.addTextChangedListener(changeWatcher = new TextWatcher() {

                // Any text change in editable mode marks the field changed through the ScanField's
                // updater.
                @Override
                public void afterTextChanged(Editable s) {
                    ((ScanField) field).getUpdater().markChanged(true);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            });
        }
    }

    public void setValue(final FieldData fielddata) {
        // Data that is not a StringFieldData leaves the text and its colour as they are, but
        // visibility is still updated below.
        if (inputField != null && fielddata instanceof StringFieldData) {
            String value = ((StringFieldData) fielddata).Value;
            inputField.setTextColor(defaultTextColors);
            inputField.setText(value);
            CrashLogger.getInstance().logNotice(className, "mResult.setText" + value);
        }
        updateVisibility();
    }
}
