/*
 * Holds one string captured by a scan and shown in an RfidFieldView. A scan result arrives through
 * onActivityResult, which reads the intent extra and passes it to onSuccess. onSuccess converts it
 * to StringFieldData, stores it and tells the EventGate updater whether the value changed. While
 * attached, the current value is the view's text; otherwise it is the stored data. Other fields
 * can read it only as text.
 */
package app.form.field;

import android.content.Intent;
import android.os.Parcel;
import android.text.TextUtils;

import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.view.RfidFieldView;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.itemsdata.StringFieldData;
import melvonia.EventGate;
import app.reference.ReferenceType;

import java.util.List;

public class ScanField extends BaseField {
    public static final Creator<ScanField> CREATOR = new Creator<ScanField>() {
        @Override
        public ScanField createFromParcel(Parcel in) {
            return new ScanField(in);
        }

        @Override
        public ScanField[] newArray(int size) {
            return new ScanField[size];
        }
    };

    public ScanField(Parcel in) {
        super(in);
    }

    public ScanField(FieldDesc fieldDesc, FormManager formManager, ContainerField contaainer, boolean deserialized) {
        super(fieldDesc, formManager, contaainer);

        updater = new EventGate(getFormContext(), this);

        if (!deserialized)
            attachView();
    }

    /**
     * Only String content becomes data; null or any other type gives null.
     */
    @Override
    public FieldData toFieldData(Object content) {
        if (fieldDesc != null && content instanceof String) {
            return new StringFieldData(fieldDesc.id, fieldDesc.label, fieldDesc.getFieldType(), (String) content);
        }
        return null;
    }

    /**
     * A null intent stops here after the base handling. A result without the "scan_value" extra
     * passes null on, which toFieldData turns into null data.
     */
    @Override
    public void onActivityResult(Intent data, int requestCode, int resultCode) {
        super.onActivityResult(data, requestCode, resultCode);
        if (data == null) {
            return;
        }

        String barcodeData = data.getStringExtra("scan_value");
        onSuccess(barcodeData);
    }

    @Override
    public void attachView() {
        view = new RfidFieldView(formManager.getActivity(), this);
        super.attachView();
    }

    /**
     * Prefers the live view text when attached; otherwise returns the stored string, or null.
     */
    @Override
    public Object getCurrentValue() {
        RfidFieldView rfidReaderView = attached && view instanceof RfidFieldView ? (RfidFieldView) view : null;
        if (rfidReaderView != null) {
            return rfidReaderView.getText();
        }
        StringFieldData stringFieldData = valueHolder.get() instanceof StringFieldData ? (StringFieldData) valueHolder.get() : null;
        return stringFieldData != null ? stringFieldData.Value : null;
    }

    /**
     * Null clears both the stored data and the view. Any other value goes through toFieldData, so
     * a non-String clears them too; for example, an Integer stores null and sets the view to null.
     */
    @Override
    public void setValueFromReference(Object value) {
        if (value == null) {
            valueHolder.set(null);

            RfidFieldView rfidReaderView = attached && view instanceof RfidFieldView ? (RfidFieldView) view : null;
            if (rfidReaderView != null) {
                rfidReaderView.setValue(null);
            }

            return;
        }
        valueHolder.set(toFieldData(value));
        RfidFieldView rfidReaderView = attached && view instanceof RfidFieldView ? (RfidFieldView) view : null;

        if (rfidReaderView != null) {
            rfidReaderView.setValue(valueHolder.get() instanceof StringFieldData ? (StringFieldData) valueHolder.get() : null);
        }
    }

    @Override
    public void onCancel() {
        super.onCancel();
    }

    /**
     * The value is applied before hasChanged is evaluated, so the updater is told about the new
     * scan; the base handler runs last.
     */
    @Override
    public void onSuccess(String value) {
        setValues(toFieldData(value));
        updater.notifyOrDefer(hasChanged());
        super.onSuccess(value);
    }

    /**
     * Casts without a check, so the view must be an RfidFieldView.
     */
    @Override
    public void onError(String value) {
        ((RfidFieldView) view).setError(value);
        super.onError(value);
    }

    /**
     * Returns the text only to Text, Label, ReadOnlyValue or RfidReader fields. Any other type, a
     * null field (mapped to Unknown) or a missing value gives null.
     */
    @Override
    public Object getReferencedValue(BaseField field, ReferenceType refType, List<String> params) {
        ItemType type = field != null ? field.getFieldDesc().getFieldType() : ItemType.Unknown;
        Object uncheckedValue = getCurrentValue();
        String value;
        if (uncheckedValue instanceof String) {
            value = (String) uncheckedValue;
        } else {
            value = null;
        }

        if (value != null) {
            switch (type) {
                case Text:
                case Label:
                case ReadOnlyValue:
                case RfidReader:
                    return value;
                default:
                    break;
            }
        }

        return null;
    }

    /**
     * Returns the stored data rather than the view text, unlike getCurrentValue.
     */
    @Override
    public FieldData getFieldData() {

        if (getFieldDesc() == null)
            return null;

        return valueHolder.get();
    }

    /**
     * Always returns one string. It is empty unless a label is set and the fill state is Filled;
     * then it reads "label : value", e.g. "Code : 12345". An empty stored value leaves "Code : ".
     */
    @Override
    public String[] getDisplayValues() {
        StringBuilder stringBuilder = new StringBuilder();

        if (!TextUtils.isEmpty(fieldDesc.label) && getFillState() == FillState.Filled) {
            stringBuilder.append(fieldDesc.label);
            stringBuilder.append(" : ");
            StringFieldData data = (StringFieldData) valueHolder.get();
            if (data != null && !TextUtils.isEmpty(data.Value))
                stringBuilder.append(data.Value);
        }

        return new String[]{stringBuilder.toString()};
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Updates only an attached view; valueHolder is unchanged and non-string data is ignored.
     */
    @Override
    public void loadFieldData(FieldData fd) {
        if (attached && fd instanceof StringFieldData) {
            ((RfidFieldView) view).setValue(fd);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
