/*
 * A form field that gets its value from a code scan and stores it as string field data in
 * valueHolder, mirroring it into the attached view. Scan results arrive through onActivityResult
 * or onSuccess. When the descriptor sets searchEquipment, a non-empty scan also starts an
 * asynchronous host service request. onServiceOK stores the returned DataSourceValue as referenced
 * values, and both service callbacks hide the loading indicator. Until those referenced values
 * exist, isReadyForSearch is false and getFieldData reports an empty string. getReferencedValue
 * turns the current value into what a dependent field expects.
 */
package app.form.field;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.crashlog.CrashLogger;

import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.data.SearchEquipmentDataRequest;
import com.c2s.formlib.model.items.CodeReaderDesc;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.itemsdata.StringFieldData;
import com.c2s.formlib.model.services.HostFormServiceRequest;
import com.c2s.formlib.model.services.IHostFormService;
import melvonia.EventGate;
import app.reference.ReferenceType;

import java.util.List;

public class CodeReaderField extends BaseField {

    /**
     * The EventGate updater is bound to this field's form context. With detachedView set, the view
     * is left for a later attachView call.
     */
    public CodeReaderField(FieldDesc fdesc, FormManager formManager, ContainerField parent, boolean detachedView) {
        super(fdesc, formManager, parent);
        updater = new EventGate(getFormContext(), this);
        if (!detachedView) attachView();
    }

    /**
     * Restores only what the base class reads, which matches writeToParcel, since that adds
     * nothing of its own.
     */
    public CodeReaderField(Parcel in) {
        super(in);
    }

    @Override
    public void onActivityResult(Intent data, int requestCode, int resultCode) {
        super.onActivityResult(data, requestCode, resultCode);
        // A null Intent leaves the stored value as it was. Otherwise the "scan_value" extra, which
        // may be null, goes through the same path as a direct scan success.
        if (data == null) return;
        onSuccess(data.getStringExtra("scan_value"));
    }

    /**
     * Required by Parcelable; each entry is rebuilt through the Parcel constructor.
     */
    public final static Parcelable.Creator<CodeReaderField> CREATOR = new Parcelable.Creator<CodeReaderField>() {
        @Override
        public CodeReaderField createFromParcel(Parcel in) {
            return new CodeReaderField(in);
        }

        @Override
        public CodeReaderField[] newArray(int size) {
            return new CodeReaderField[size];
        }
    };

    @Override
    public boolean clearReference() {
        CodeReaderDesc codeReaderDesc = (CodeReaderDesc) getFieldDesc();
        com.c2s.formlib.core.view.CodeReaderField codeView = (com.c2s.formlib.core.view.CodeReaderField) view;
        if (codeReaderDesc != null && codeReaderDesc.searchEquipment) {
            return referencedValues != null;
        } else if (attached) {
            return !TextUtils.isEmpty(codeView.getSelectedValue());
        } else {
            if (valueHolder.getData() != null) return valueHolder.getData().isFilled();
            else return false;
        }
    }

    @Override
    public void attachView() {
        if (formManager == null) {
            CrashLogger.getInstance().logNotice(logTag, "mFormManager is null");
        }
        // Needs the form manager's activity as the view context; the base attachView runs only
        // after the view exists.
        view = new com.c2s.formlib.core.view.CodeReaderField(formManager.getActivity(), this);
        super.attachView();
    }

    @Override
    public Object getCurrentValue() {
        com.c2s.formlib.core.view.CodeReaderField codeView =
                attached && view instanceof com.c2s.formlib.core.view.CodeReaderField ?
                        (com.c2s.formlib.core.view.CodeReaderField)view : null;
        if (codeView != null) return codeView.getSelectedValue(); else {
            StringFieldData sfd = valueHolder.getData() instanceof StringFieldData ?
                    (StringFieldData)valueHolder.getData(): null;
            if (sfd != null) return sfd.Value;
            else return null;
        }
    }

    @Override
    public void setValueFromReference(Object value) {
        String strVal = null;
        // Any non-String value, including null, is treated as clearing the field: it stores
        // toFieldData(null) and sets an empty string in the view.
        if (value instanceof String) strVal = (String) value;
        if (strVal != null) {
            valueHolder.setData(toFieldData(strVal));
            com.c2s.formlib.core.view.CodeReaderField codeView =
                    attached && view instanceof com.c2s.formlib.core.view.CodeReaderField ?
                            (com.c2s.formlib.core.view.CodeReaderField)view : null;
            if (codeView == null) return;
            codeView.setValue(strVal);
        } else {
            valueHolder.setData(toFieldData(null));
            com.c2s.formlib.core.view.CodeReaderField codeView =
                    attached && view instanceof com.c2s.formlib.core.view.CodeReaderField ?
                            (com.c2s.formlib.core.view.CodeReaderField)view : null;
            if (codeView == null) return;
            codeView.setValue("");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void onCancel() {
        super.onCancel();
    }

    @Override
    public void onSuccess(String data) {
        com.c2s.formlib.core.view.CodeReaderField codeView =
                (com.c2s.formlib.core.view.CodeReaderField) view;
        // setValues stores the data and pushes it into the view before any lookup starts, so the
        // scanned text shows even if the search later fails.
        setValues(toFieldData(data));
        if (!TextUtils.isEmpty(data)) {
            CodeReaderDesc codeReaderDesc = (CodeReaderDesc) getFieldDesc();
            // An empty or null scan never triggers the lookup. The request carries the scanned
            // code plus the descriptor's QC-tag and schema constraints.
            if (codeReaderDesc.searchEquipment) {
                codeView.setImgLoadingVisible(true);
                SearchEquipmentDataRequest req = new SearchEquipmentDataRequest();
                req.qrCode = data;
                req.mustHaveQCTag = codeReaderDesc.mustHaveQCTag;
                req.mustBeOfSchema = codeReaderDesc.mustBeOfSchema;
                // The hosting activity must implement IHostFormService. The reply is delivered to
                // this field's onServiceOK or onServiceKO.
                IHostFormService service = (IHostFormService) formManager.getActivity();
                HostFormServiceRequest serviceRequest =
                        new HostFormServiceRequest(110, req);
                service.callServiceAsync(serviceRequest, CodeReaderField.this);
            }
        }
        super.onSuccess(data);
    }

    @Override
    public void onServiceOK(Object data) {
        if (data instanceof DataSourceValue) {
            setReferencedValues((DataSourceValue)data);
            refresh2();
        }
        hideImageLoading();
    }

    @Override
    public void onServiceKO(Object data) {
        refresh2();
        hideImageLoading();
    }

    private void hideImageLoading() {
        com.c2s.formlib.core.view.CodeReaderField cr =
                (com.c2s.formlib.core.view.CodeReaderField) view;
        cr.setImgLoadingVisible(false);
    }

    /**
     * True when there is no descriptor, when no lookup is configured, or when a lookup has already
     * stored referenced values.
     */
    public boolean isReadyForSearch(){
        CodeReaderDesc codeReaderDesc = (CodeReaderDesc) getFieldDesc();
        return codeReaderDesc==null || !codeReaderDesc.searchEquipment || referencedValues!=null;
    }

    @Override
    public FieldData getFieldData() {
        // While a configured lookup has not produced referenced values, the form sees an empty
        // string instead of the scanned code. If nothing is stored, the result is
        // toFieldData(null).
        if (!isReadyForSearch()) return toFieldData("");
        FieldData fieldData = valueHolder.getData();

        if (fieldData != null) return fieldData; else return toFieldData(null);
    }

    @Override
    public void onError(String error) {
        // Shows the error on the view before the base class handles it.
        com.c2s.formlib.core.view.CodeReaderField cr = (com.c2s.formlib.core.view.CodeReaderField) view;
        cr.setError(error);
        super.onError(error);
    }

    /**
     *
     * @param field of the referencedField
     * @param reference : propertie or value
     * @param properties of referencedField
     * @return the requested properties, or the current value in the form expected by the field type
     */
    @Override
    public Object getReferencedValue(BaseField field, ReferenceType reference, List<String> properties) {
        // Without a target field, the type is Unknown. That falls to the default property branch
        // and, for values, to null.
        ItemType type = field != null ? field.getFieldDesc().getFieldType() : ItemType.Unknown;
        // For property references, text-like targets (Text, Label, ReadOnlyValue) request the
        // properties with the flag set to true, and every other type requests them with false.
        if (reference == ReferenceType.Propertie) {
            switch (type) {
                case Text:
                case Label:
                case ReadOnlyValue:
                    return getReferencedValues(properties, true);
                default:
                    return getReferencedValues(properties, false);
            }
        } else {
            String strVal = null;
            Object objVal = getCurrentValue();
            if (objVal instanceof String) strVal = (String)objVal;
            if (strVal != null) {
                // For example, a current value "ABC" is returned as "ABC" to a Text or CodeReader
                // target, as 1 to a CheckBox, and "" gives 0. A non-string value or any other
                // target type yields null.
                switch (type) {
                    case Text:
                    case Label:
                    case ReadOnlyValue:
                    case CodeReader:
                        return strVal;
                    case CheckBox:
                        return !strVal.isEmpty() ? 1 : 0;
                }
            }
            return null;
        }
    }

    @Override
    public void loadFieldData(FieldData fieldData) {
        // Only touches the view, not valueHolder. Non-string data, or none, shows an empty string.
        // When detached, nothing happens.
        com.c2s.formlib.core.view.CodeReaderField codeView =
                attached && view instanceof com.c2s.formlib.core.view.CodeReaderField ?
                        (com.c2s.formlib.core.view.CodeReaderField)view : null;
        if (codeView != null) {
            StringFieldData sfd = fieldData instanceof StringFieldData ? (StringFieldData)fieldData:null;
            codeView.setValue(sfd != null ? sfd.Value : "");
        }
    }

    @Override
    public void setValues(FieldData fdata) {
        // The base class stores the data first, then loadFieldData mirrors it into the view.
        super.setValues(fdata);
        loadFieldData(fdata);
    }


    @Override
    public String[] getDisplayValues() {
        // When detached, the shared EMPTY_VALUES is returned. When attached, the result is always
        // one entry: "label : value" if there is a label and the field is Filled, or an empty
        // string otherwise.
        StringBuilder text = new StringBuilder();
        if (!attached) return EMPTY_VALUES;

        com.c2s.formlib.core.view.CodeReaderField view = (com.c2s.formlib.core.view.CodeReaderField) this.view;
        if (!TextUtils.isEmpty(fieldDesc.label) && getFillState() == FillState.Filled) {
            text.append(fieldDesc.label).append(" : ").append(view.getSelectedValue());
        }

        return new String[]{text.toString()};
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
