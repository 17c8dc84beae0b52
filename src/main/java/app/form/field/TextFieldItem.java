/*
 * A read-only text field whose value is its description's label, shown through a LabelFieldView.
 * Its view is built at construction unless the field is a template. Through references it can take
 * its label from a referenced String, and it hands that label to referencing fields of label-like
 * types. Its saved form is a StringFieldData holding the id and the label, and it reports no
 * display values and a fill state of NA.
 */
package app.form.field;

import android.os.Parcel;

import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.view.LabelFieldView;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.itemsdata.StringFieldData;
import app.reference.ReferenceType;

import java.util.List;

public class TextFieldItem extends BaseField {

    public TextFieldItem(FieldDesc item, FormManager formMgr, ContainerField parent, boolean isTemplate) {
        super(item, formMgr, parent);
        // Templates get no view, and every view update below checks attached before using it.
        if (isTemplate == false) { attachView(); }
    }

    public TextFieldItem(Parcel in) {
        super(in);
    }

    public static final Creator<TextFieldItem> CREATOR = new Creator<TextFieldItem>() {
        @Override
        public TextFieldItem createFromParcel(Parcel in) {
            return new TextFieldItem(in);
        }

        @Override
        public TextFieldItem[] newArray(int size) {
            return new TextFieldItem[size];
        }
    };

    @Override
    public void attachView() {
        view = new LabelFieldView(formManager.getActivity(), this);
        super.attachView();
    }

    @Override
    public void setValueFromReference(Object referencedValue) {
        // Null clears the label, and a non-String value is ignored entirely. The label itself
        // changes even when no view is attached.
        if (referencedValue == null) {
            fieldDesc.label = "";

            if ((attached == true) && (view instanceof LabelFieldView)) {
                ((LabelFieldView) view).setText("");
            }
        }
        else if (referencedValue instanceof  String) {
            fieldDesc.label = (String) referencedValue;

            if ((attached == true) && (view instanceof LabelFieldView)) {
                ((LabelFieldView) view).setText((String) referencedValue);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Object getReferencedValue(BaseField ref, ReferenceType type, List<String> idPath) {
        // A null ref becomes Unknown and falls through to return null. Only Label, Text, Separator
        // and ReadOnlyValue references receive the label.
        ItemType itxLabel = ref != null ? ref.fieldDesc.getFieldType() : ItemType.Unknown;

        switch (itxLabel) {
            case Label:
            case Text:
            case Separator:
            case ReadOnlyValue:
                return fieldDesc.label;
        }

        return null;
    }

    @Override
    public FieldData getFieldData() {
        FieldDesc fd = this.getFieldDesc();
        if (fd != null) {
            // The label is saved as the string value, so loading it back restores the same text.
            return new StringFieldData(fd.id, fd.label, fd.getFieldType(), null);
        }

        return null;
    }

    @Override
    public String[] getDisplayValues() {
        return FormUnit.EMPTY_VALUES;
    }

    @Override
    public FillState getFillState() {
        return FillState.NA;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public void loadFieldData(FieldData fieldData) {
        // Unlike setValueFromReference, an unattached field ignores loaded data completely, and
        // the label is not updated either.
        if (attached == false) { return; }

        LabelFieldView tfv = view instanceof LabelFieldView ? (LabelFieldView) view : null;

        if (tfv != null) {
            StringFieldData sfd = fieldData instanceof StringFieldData ? (StringFieldData) fieldData : null;

            if (sfd != null) {
                // A null Value leaves both the label and the view text as they were.
                if (sfd.Value != null) {
                    fieldDesc.label = sfd.Value;
                    tfv.setText(sfd.Value);
                }
            }
        }
    }
}
