/*
 * Backs a form checkbox with a boolean that lives in the attached CheckBoxField view or, when no
 * view is attached, in the inherited valueHolder as BoolFieldData. Each reader prefers the live
 * checked state and falls back to the stored data, so a field built with isCache true works purely
 * on stored data. Writes from references store the data first and then mirror it onto the view.
 * Other fields read the value through getReferencedValue, converted to the type they expect.
 */
package app.form.field;

import android.os.Parcel;
import android.text.TextUtils;

import app.reference.ReferenceType;
import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.view.CheckBoxField;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.c2s.formlib.model.itemsdata.BoolFieldData;
import com.c2s.formlib.model.itemsdata.FieldData;
import melvonia.EventGate;
import app.resources3.StringRes;
import util.BooleanConverter;

import java.util.List;

public class BoolField extends BaseField {

    public BoolField(Parcel source){
        super(source);
    }

    public BoolField(FieldDesc fieldDesc, FormManager formMngr, ContainerField settings, boolean isCache) {
        super(fieldDesc, formMngr, settings);
        // The updater is assigned before attachView; with isCache true no view is created and
        // every accessor below falls back to valueHolder.
        updater = new EventGate(getFormContext(), this);
        if(!isCache) attachView();
    }

    @Override
    public FieldData toFieldData(final Object value) {
        final FieldDesc desc = getFieldDesc();
        BoolFieldData data = null;
        if(desc!=null) {
            // Strings are parsed with false as the second argument, Boolean values are wrapped as
            // they are, and any other type or a missing descriptor yields null.
            if (value instanceof String) {
                final String s = (String) value;
                boolean b = BooleanConverter.parseBoolean(s, false);
                return new BoolFieldData(desc.id, desc.label, desc.getFieldType(), b);
            } else if (value instanceof Boolean) {
                final Boolean b = (Boolean) value;
                data = new BoolFieldData(desc.id, desc.label,desc.getFieldType(),b);
            }
        }
        return data;
    }


    @Override
    public void attachView() {
        view = new CheckBoxField(formManager.getActivity(), this);
        // An empty default becomes "0" before the base attach step runs, so that step never sees
        // an empty default.
        if (TextUtils.isEmpty(fieldDesc.defaultValue))
            fieldDesc.defaultValue = "0";
        super.attachView();
    }

    @Override
    public Object getCurrentValue(){
        // The live checkbox is read only while attached; otherwise the stored BoolFieldData value
        // is returned, or null when nothing of that type is stored.
        final CheckBoxField f = attached&&(view instanceof  CheckBoxField)?(CheckBoxField)view:null;
        if(f!=null) {
            return f.isChecked();
        }
        else{
            final BoolFieldData data = valueHolder.getValue() instanceof BoolFieldData ? (BoolFieldData) valueHolder.getValue() : null;
            if(data!=null)
                return data.Value;
        }
        return null;
    }

    @Override
    public void setValueFromReference(Object value){
        // The converted value is stored first, then pushed to the checkbox only when one is
        // attached.
        final boolean b = BooleanConverter.toBoolean(value,false);
        valueHolder.setValue(toFieldData(b));
        final CheckBoxField f = attached&&(view instanceof  CheckBoxField)?(CheckBoxField)view:null;
        if(f!=null) {
            f.setChecked(b);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public OperatorResult getOperatorResult2() {
        final Object val = getCurrentValue();
        return OperatorResult.createAsBooleanResult(val!=null?val instanceof Boolean?(Boolean)val:(Boolean)val:false);
    }

    @Override
    public Object getReferencedValue(final BaseField forField, final ReferenceType refType, final List<String> params) {
        // Without a requesting field the type is Unknown, which matches no case below, so the
        // result is null.
        final ItemType forFieldType = forField!=null?forField.getFieldDesc().getFieldType():ItemType.Unknown;
        Object value = getCurrentValue();
        final Boolean b;
        if(value instanceof  Boolean) b = (Boolean) value;
        else b = null;
        if(b!=null)
        {
            // Example: a checked box yields 1 for Counter, 1.0 for Numeric, true for CheckBox and
            // the localized text for Text; any other target type gets null.
            switch (forFieldType) {
                case Counter:
                case Digits:
                    return b?1:0;

                case Numeric:
                    return b?1.0:0.0;


                case CheckBox:
                    return b;

                case Label:
                case Text:
                case ReadOnlyValue:
                    return BooleanConverter.localizedBoolean(b);
            }
        }
        return null;
    }

    @Override
    public FieldData getFieldData() {
        BoolFieldData data = null;
        FieldDesc itemDesc = getFieldDesc();
        final CheckBoxField f = attached&&(view instanceof  CheckBoxField)?(CheckBoxField)view:null;
        // When detached or without a descriptor the stored data is returned unchanged; otherwise
        // fresh data is built from the checked state.
        if (itemDesc == null || f==null)
            return valueHolder.getValue();
        final boolean b = f.isChecked();
        data = new BoolFieldData(itemDesc.id, itemDesc.label, itemDesc.getFieldType(), b);
        return data;
    }


    @Override
    public String[] getDisplayValues() {
        if (!attached)
            return EMPTY_VALUES;
        final CheckBoxField field = (CheckBoxField)view;
        String label = "";
        // Without a label nothing is displayed
        if (!TextUtils.isEmpty(fieldDesc.label))
            label += fieldDesc.label + " : "
                    + (field.isChecked() ? formManager.getActivity().getString(StringRes.checked):formManager.getActivity().getString(StringRes.unchecked));
        // When attached the array always has one entry, which is an empty string if the label is
        // empty.
        return new String[] { label };
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }


    public static final Creator<BoolField> CREATOR = new Creator<BoolField>() {
        @Override
        public BoolField createFromParcel(Parcel source) {
            return new BoolField(source);
        }

        @Override
        public BoolField[] newArray(int size) {
            return new BoolField[size];
        }
    };

    @Override
    public void loadFieldData(FieldData data){
        // Only the attached checkbox changes; valueHolder is left as is, and data of another type
        // is ignored.
        final CheckBoxField field = attached&&(view instanceof  CheckBoxField)?(CheckBoxField)view:null;
        if(field!=null){
            final BoolFieldData boolFieldData = data instanceof BoolFieldData?(BoolFieldData)data:null;
            if(boolFieldData!=null)
                field.setChecked(boolFieldData.Value);
        }
    }

}
