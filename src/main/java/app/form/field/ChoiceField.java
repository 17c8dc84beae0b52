/*
 * Backs a single-choice form field whose selection lives in the attached RadioView or, when
 * detached, in valueHolder as ChoiceFieldData. Incoming values from strings, references or filter
 * actions are matched against the descriptor's listChoice, and the list's own entry is what gets
 * stored or selected, so the field only holds choices from its list. Readers use the view's
 * selection while attached and the stored data otherwise. getReferencedValue turns the selected
 * choice into a number, text or the Choice itself depending on the requesting field's type.
 */
package app.form.field;

import android.os.Parcel;
import android.text.TextUtils;

import app.reference.ReferenceType;
import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.view.RadioView;
import com.c2s.formlib.model.items.Choice;
import com.c2s.formlib.model.items.ComboDesc;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.items.RadioListDesc;
import com.c2s.formlib.model.itemsdata.ChoiceFieldData;
import com.c2s.formlib.model.itemsdata.FieldData;
import melvonia.EventGate;
import util.IntegerConverter;
import util.NumberConverter;

import java.util.List;

public class ChoiceField extends BaseField{

        public ChoiceField(Parcel source){
        super(source);
    }

    public ChoiceField(FieldDesc fieldDesc, FormManager formMngr, ContainerField settings,boolean isCache) {
        super(fieldDesc,formMngr,settings);
        // The updater is assigned before attachView; with isCache true no view exists and readers
        // fall back to valueHolder.
        updater = new EventGate(getFormContext(), this);
       if(!isCache) attachView();
    }

    @Override
    public FieldData toFieldData(final Object value) {
        FieldData data = null;
        final RadioListDesc desc = (RadioListDesc)getFieldDesc();
        if(desc!=null){
            if(value instanceof String){
                final String s = (String) value;
                // A string is looked up by value in listChoice; an empty string, a missing list or
                // an unmatched value all yield null.
                if(TextUtils.isEmpty(s) || desc.listChoice == null)
                    return null;
                int i = desc.listChoice.getIndexByValue(s);
                if(i!=-1)
                    return new ChoiceFieldData(desc.id, desc.label, desc.getFieldType(), desc.listChoice.get(i));
            }
            else if(value instanceof Choice){
                // A Choice is wrapped as given, without checking it against the list.
                final Choice choice = (Choice) value;
                data = new ChoiceFieldData(desc.id, desc.label,  desc.getFieldType(), choice);
            }
        }
        return data;
    }

    @Override
    public boolean acceptAction(FilterResult action) {
        // Returns true and marks the action applied only when the input is a Choice found in this
        // field's list; every other case leaves the action untouched.
        Object value = action.input;
        if(value instanceof Choice){
            final Choice choice = (Choice) value;
            final ComboDesc comboDesc = (ComboDesc) getFieldDesc();
            // Replace the action's choice with the matching entry of this field's list
            if (comboDesc != null && comboDesc.listChoice != null) {
                int i = comboDesc.listChoice.getIndexByValue(choice);
                if (i != -1) {
                    action.result = comboDesc.listChoice.get(i);
                    action.applied = true;
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public void attachView(){
        view = new RadioView(formManager.getActivity(),this);
        super.attachView();
    }

    @Override
    public Object getCurrentValue(){
        if(attached){
            return ((RadioView)view).getSelectedChoice();
        }
        else{
            final ChoiceFieldData data = (ChoiceFieldData)valueHolder.getValue();
            if(data!=null)
                return data.Value;
        }
        return null;
    }

    @Override
    public void setValueFromReference(Object value){
        Choice choice = null;
        // A null reference clears both the stored data and the view, whose selection index becomes
        // -1.
        if(value==null){
            valueHolder.setValue(null);
            if(attached)
                ((RadioView)view).setSelectedValueByIndex(-1);
            return;
        }
        // Non-null values that are not a Choice, or choices absent from the list, change nothing.
        if((value instanceof Choice)) {
            choice = (Choice) value;
        }
        if(choice!=null){
            ComboDesc desc = (ComboDesc) getFieldDesc();
            if(desc!=null && desc.listChoice!=null) {
                int i = desc.listChoice.getIndexByValue(choice);
                if(i!=-1){
                    // The list's entry, not the incoming object, is stored, and the view is
                    // selected by the same index i.
                    valueHolder.setValue(toFieldData(desc.listChoice.get(i)));
                    if(attached)
                        ((RadioView)view).setSelectedValueByIndex(i);
                }

            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Object getReferencedValue(final BaseField forField, final ReferenceType refType, final List<String> params) {
        // A missing requesting field gives Unknown, which matches no case, so the result is null.
        final ItemType forFieldType = forField!=null?forField.getFieldDesc().getFieldType():ItemType.Unknown;
        Object value = getCurrentValue();
        final Choice c;
        if(value instanceof  Choice) c = (Choice) value;
        else c = null;
        if(c!=null)
        {
        switch (forFieldType) {
            case Counter:
            case Digits: {
                String str;
                // The first parameter names the choice property to read, defaulting to "label"; a
                // label of "3" gives 3, while a label that is not an integer goes through
                // parseIntegerOrDefault with null as the default.
                if(params !=null && params.size()>0) {
                    str = c.toDisplayString(params.get(0));
                }
                else
                    str = c.toDisplayString("label");
                return IntegerConverter.parseIntegerOrDefault(str, null);
            }

            case Numeric:
            case Slider:
            {
                String str;
                if(params !=null && params.size()>0) {
                    str = c.toDisplayString(params.get(0));
                }
                else
                    str = c.toDisplayString("label");
                return NumberConverter.parseDouble(str);
            }

            case CheckBox:
                // Any selected choice reads as 1 for a checkbox, whatever the choice is.
                return 1;

            case Alert:
            case HierarchicalList:
            case CheckBoxList:
            case RadioList:
            case Combo:
                // List-type targets receive the Choice object itself so they can match it against
                // their own lists.
                return c;

            case Separator:
            case Label:
            case Notification:
            case Text:
            case ReadOnlyValue:
            {
                String str;
                // An explicit parameter wins; otherwise a Value reference reads "value" and any
                // other reference type reads "label".
                if(params !=null && params.size() > 0) {
                    str = c.toDisplayString(params.get(0));
                }
                else
                    str = (refType==ReferenceType.Value)?c.toDisplayString("value"):c.toDisplayString("label");
                return str;
            }
        }
        }
        return null;
    }

    @Override
    public FieldData getFieldData() {
        ChoiceFieldData data = null;
        FieldDesc itemDesc = getFieldDesc();
        // When detached or without a descriptor the stored data is returned; otherwise data is
        // built from the current selection.
        final RadioView f = attached ? (RadioView) view : null;
        if (itemDesc == null || f == null) {
            return valueHolder.getValue();
        }
        Choice choice = f.getSelectedChoice();
        data = new ChoiceFieldData(itemDesc.id, itemDesc.label, itemDesc.getFieldType(), choice);
        return data;
    }

    @Override
    public String[] getDisplayValues() {
         if (!attached)
             return EMPTY_VALUES;
        final String selLabel = ((RadioView)view).getSelectedLabel();
        String label = "";
        // With no selection the array holds one empty string; the field label prefixes the text
        // only when a selection exists.
        if (!TextUtils.isEmpty(selLabel)) {
            if (!TextUtils.isEmpty(fieldDesc.label))
                label += fieldDesc.label + " : ";
            label += selLabel;
        }
        return new String[] { label };
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }


    public static final Creator<ChoiceField> CREATOR = new Creator<ChoiceField>() {
        @Override
        public ChoiceField createFromParcel(Parcel source) {
            return new ChoiceField(source);
        }

        @Override
        public ChoiceField[] newArray(int size) {
            return new ChoiceField[size];
        }
    };


    @Override
    public void loadFieldData(FieldData data){
        if (!attached)
            return;
        final RadioView comboField = ((RadioView)view);
        // Data of another type, including null, resets the view instead of keeping its old
        // selection.
        ChoiceFieldData d = (data instanceof ChoiceFieldData)?((ChoiceFieldData)data):null;
        if(d!=null)
            comboField.setSelectedValue(d.Value);
        else
            comboField.reset();
    }

}
