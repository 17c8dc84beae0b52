/*
 * Backs a free-text form field whose text lives in the attached TextFieldView or, when detached,
 * in valueHolder as StringFieldData. Readers prefer the live view text and fall back to the stored
 * data. Reference writes store the data first and then mirror it onto the view. Other fields can
 * read this text only when they are label- or text-like, and every other target type gets null.
 */
package app.form.field;

import android.os.Parcel;

import app.reference.ReferenceType;
import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.view.TextFieldView;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.itemsdata.StringFieldData;

import java.util.List;

public class StringField extends BaseField {


    public StringField(Parcel source) {
        super(source);
    }

    public StringField(FieldDesc fieldDesc, FormManager formMngr, ContainerField settings, boolean isCache) {
        super(fieldDesc, formMngr, settings);
        // With isCache true no view is created, and every reader falls back to valueHolder.
        if(!isCache) attachView();
    }

    @Override
    public FieldData toFieldData(final Object value) {
        final FieldDesc desc = getFieldDesc();
        StringFieldData data = null;
        // Only String input produces data; any other type or a missing descriptor yields null.
        if (desc != null) {
             if (value instanceof String) {
                final String s = (String) value;
                 data = new StringFieldData(desc.id, desc.label, desc.getFieldType(), s);
            }
        }
        return data;
    }


    @Override
    public void attachView() {
        view = new TextFieldView(formManager.getActivity(), this);
        super.attachView();
    }

    @Override
    public Object getCurrentValue() {
        // The view's text is returned while attached; otherwise the stored StringFieldData value,
        // or null when nothing of that type is stored.
        final TextFieldView f = attached && (view instanceof TextFieldView) ? (TextFieldView) view : null;
        if (f != null) {
            return f.getText();
        } else {
            final StringFieldData data = valueHolder.getValue() instanceof StringFieldData ? (StringFieldData) valueHolder.getValue() : null;
            if(data!=null)
                 return data.Value;
        }
        return null;
    }

    @Override
    public void setValueFromReference(Object value){
        final TextFieldView f;
        // A null reference clears the stored data and empties the view text, rather than leaving
        // the old text showing.
        if(value==null) {
            valueHolder.setValue(null);
            f = attached && (view instanceof TextFieldView) ? (TextFieldView) view : null;
            if (f != null) {
                f.setText("");
            }
            return;
        }
        // Non-string values are ignored and leave both the stored data and the view unchanged.
        String s = (value instanceof String)?(String)value:null;
        if(s!=null){
            valueHolder.setValue(toFieldData(s));
            f = attached && (view instanceof TextFieldView) ? (TextFieldView) view : null;
            if (f != null) {
                f.setText(s);
                }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Object getReferencedValue(final BaseField forField, final ReferenceType refType, final List<String> params) {
        // A missing requesting field gives Unknown, which matches no case and yields null.
        final ItemType forFieldType = forField!=null?forField.getFieldDesc().getFieldType():ItemType.Unknown;
        Object value = getCurrentValue();
        final String s = (value instanceof String)?(String)value:null;
        if(s!=null)
        {
            switch (forFieldType) {
                case Counter:
                case Digits: {
                    return null; // forbiden
                }

                case Numeric:
                case Slider: {
                    return null; // forbiden
                }

                case CheckBox:
                   return null; // forbiden

                // Text is handed over unchanged only to these display-like targets, while the
                // numeric and checkbox cases above refuse it.
                case Separator:
                case Label:
                case Text:
                case ReadOnlyValue:
                    return s;
            }
        }
        return null;
    }

    @Override
    public FieldData getFieldData() {
        FieldData data = null;
        FieldDesc itemDesc = getFieldDesc();
        final TextFieldView f = attached && (view instanceof TextFieldView) ? (TextFieldView) view : null;
        // When detached or without a descriptor the stored data is returned; otherwise fresh data
        // is built from the view text.
        if (itemDesc == null || f == null) {
            return valueHolder.getValue();
        }
        String s = f.getText();
        data = new StringFieldData(itemDesc.id, itemDesc.label,itemDesc.getFieldType(),s);
        return data;
    }

    @Override
    public String[] getDisplayValues() {
        if (!attached)
            return EMPTY_VALUES;


        final String text = ((TextFieldView)view).getText();
        // Empty text yields EMPTY_VALUES, so a blank field shows nothing even when it has a label.
        if (text.length() == 0)
            return EMPTY_VALUES;

        StringBuilder builder = new StringBuilder();
        if (fieldDesc.label != null && fieldDesc.label.length() > 0) {
            builder.append(fieldDesc.label);
            builder.append(" : ");
        }
        builder.append(text);
        return new String[] { builder.toString() };
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Creator<StringField> CREATOR = new Creator<StringField>() {
        @Override
        public StringField createFromParcel(Parcel source) {
            return new StringField(source);
        }

        @Override
        public StringField[] newArray(int size) {
            return new StringField[size];
        }
    };

    @Override
    public void loadFieldData(FieldData data){
        if (!attached)
            return;
        final TextFieldView field = attached&&(view instanceof  TextFieldView)?(TextFieldView)view:null;
        if(field!=null){
            final StringFieldData stringFieldData = data instanceof StringFieldData?(StringFieldData)data:null;
            // Missing data, data of another type or a null value all empty the view, so stale text
            // never remains.
            String s = stringFieldData!=null&&stringFieldData.Value!=null?stringFieldData.Value:"";
            field.setText(s);
        }
    }


}
