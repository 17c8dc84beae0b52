/*
 * Display-only field shown with a SimpleFieldView. It reports NA as its fill state, so it never
 * counts toward completion. It ignores loaded data, shows no display values, and exposes field
 * data holding only its id, label and type with a null string value.
 */
package app.form.field;

import android.os.Parcel;

import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.view.SimpleFieldView;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.itemsdata.StringFieldData;

public class LabelField extends BaseField {
    public static final Creator<LabelField> CREATOR = new Creator<LabelField>() {
        @Override
        public LabelField createFromParcel(Parcel in) {
            return new LabelField(in);
        }

        @Override
        public LabelField[] newArray(int size) {
            return new LabelField[size];
        }
    };

    public LabelField(Parcel in) {
        super(in);
    }

    /**
     * Builds its view immediately unless the field is being deserialized.
     */
    public LabelField(FieldDesc fieldDesc, FormManager formManager, ContainerField container, boolean deserialized) {
        super(fieldDesc, formManager, container);

        if (!deserialized)
            attachView();
    }

    @Override
    public FillState getFillState() {
        return FillState.NA;
    }

    /**
     * Null only when there is no descriptor; otherwise the string value is always null.
     */
    @Override
    public FieldData getFieldData() {
        FieldDesc fieldDesc = getFieldDesc();
        if (fieldDesc != null) {
            return new StringFieldData(fieldDesc.id, fieldDesc.label, fieldDesc.getFieldType(), null);
        }
        return null;
    }

    @Override
    public void attachView() {
        view = new SimpleFieldView(formManager.getActivity(), this);
        super.attachView();
    }

    @Override
    public String[] getDisplayValues() {
        return EMPTY_VALUES;
    }

    @Override
    public void loadFieldData(FieldData fd) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
