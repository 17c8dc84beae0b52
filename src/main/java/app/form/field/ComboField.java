/*
 * Bridges a single-choice dropdown (ComboView) to the form's data model. Raw content, either a
 * String value or a Choice, is resolved against the descriptor's choice list into ChoiceFieldData.
 * While attached, the live selection is read from the view; otherwise it comes from valueHolder,
 * so view access is either guarded by the attached flag or assumes a view exists. The descriptor
 * constructor builds the view unless the field is being deserialized. getReferencedValue reshapes
 * the selected choice into the type a referencing field expects.
 */
package app.form.field;

import android.os.Parcel;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.view.ComboView;
import com.c2s.formlib.core.view.FieldContainer;
import com.c2s.formlib.core.view.ValueListener;
import com.c2s.formlib.model.items.Choice;
import com.c2s.formlib.model.items.ComboDesc;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.itemsdata.ChoiceFieldData;
import com.c2s.formlib.model.itemsdata.FieldData;
import melvonia.EventGate;
import app.reference.ReferenceType;
import util.IntegerConverter;
import util.NumberConverter;

import java.util.List;

public class ComboField extends BaseField implements FieldContainer {
    /**
     * Parcelable factory; restored instances go through the Parcel constructor, which makes no
     * attachView call of its own as the descriptor constructor does.
     */
    public static final Creator<ComboField> CREATOR = new Creator<ComboField>() {
        @Override
        public ComboField createFromParcel(Parcel in) {
            return new ComboField(in);
        }

        @Override
        public ComboField[] newArray(int size) {
            return new ComboField[size];
        }
    };

    public ComboField(Parcel in) {
        super(in);
    }

    public ComboField(FieldDesc fieldDesc, FormManager formManager, ContainerField contaainer, boolean deserialized) {
        super(fieldDesc, formManager, contaainer);

        updater = new EventGate(getFormContext(), this);

        if (!deserialized)
            attachView();
    }

    @Override
    public void attachView() {
        view = new ComboView(formManager.getActivity(), this);
        super.attachView();
    }

    /**
     * Only closes an open popup; the selection itself is left as it is, the same as clear.
     */
    @Override
    public void refresh() {
        ((ComboView) view).dismissPopup();
    }

    @Override
    public void addTo(ViewGroup container) {

    }

    /**
     * Returns null unless the descriptor is a ComboDesc and content is either a non-empty String
     * found in the choice list or a Choice. A String is looked up by value and the list's own
     * Choice is stored; for example, "B" at list index 1 yields ChoiceFieldData wrapping
     * listChoice.get(1). A Choice is wrapped as given, without checking the list. Unknown strings
     * and other content types give null.
     */
    @Override
    public FieldData toFieldData(Object content) {
        ComboDesc comboDesc;
        if (getFieldDesc() instanceof ComboDesc) {
            comboDesc = (ComboDesc) getFieldDesc();
        } else {
            comboDesc = null;
        }

        FieldData result = null;
        if (comboDesc != null && content != null) {
            String strValue;
            if (content instanceof String) {
                strValue = (String) content;
            } else {
                strValue = null;
            }

            if (strValue != null) {
                if (TextUtils.isEmpty(strValue)) {
                    return null;
                }

                int index = comboDesc.listChoice != null ? comboDesc.listChoice.getIndexByValue(strValue) : -1;
                if (index != -1) {
                    result = new ChoiceFieldData(comboDesc.id, comboDesc.label, comboDesc.getFieldType(), comboDesc.listChoice.get(index));
                }
            } else if (content instanceof Choice) {
                result = new ChoiceFieldData(comboDesc.id, comboDesc.label, comboDesc.getFieldType(), (Choice) content);
            }
        }
        return result;
    }

    /**
     * A null value selects view entry 0, and a Choice is handed to the view to select; any other
     * type is ignored. The view is cast without a check, so this needs an existing ComboView.
     */
    @Override
    public void setValue(Object value) {
        ComboView comboView = (ComboView) view;

        if (value == null) {
            comboView.setSelectedValueByIndex(0);
        }

        if (value instanceof Choice) {
            comboView.setSelectedChoice((Choice) value);
        }
    }

    /**
     * On null, valueHolder is emptied and an attached view goes back to entry 0. A Choice is
     * accepted only when it matches an entry of the choice list; the list's instance is then
     * stored through toFieldData and, if attached, selected in the view. An unmatched Choice or
     * any other type leaves the previous value in place.
     */
    @Override
    public void setValueFromReference(Object value) {
        if (value == null) {
            valueHolder.set(null);
            if (attached) {
                ComboView comboView = view instanceof ComboView ? (ComboView) view : null;
                if (comboView != null) {
                    comboView.setSelectedValueByIndex(0);
                }
            }
            return;
        }

        if (value instanceof Choice) {
            ComboDesc comboDesc = getFieldDesc() instanceof ComboDesc ? (ComboDesc) getFieldDesc() : null;
            int index = comboDesc != null && comboDesc.listChoice != null ? comboDesc.listChoice.getIndexByValue((Choice) value) : -1;
            if (index != -1) {
                valueHolder.set(toFieldData(comboDesc.listChoice.get(index)));
                if (attached) {
                    ComboView comboView = view instanceof ComboView ? (ComboView) view : null;
                    if (comboView != null) {
                        // the view's entries are shifted by one relative to the choice list
                        comboView.setSelectedValueByIndex(index + 1);
                    }
                }
            }
        }
    }

    /**
     * Returns false for every listener, so this field takes on no ValueListener.
     */
    @Override
    public boolean accept(ValueListener listener) {
        return false;
    }

    /**
     * Attached: the view's live selection. Detached: the Choice inside the stored ChoiceFieldData,
     * or null when nothing is stored.
     */
    @Override
    public Object getCurrentValue() {
        if (attached) {
            return ((ComboView) view).getSelectedChoice();
        }

        ChoiceFieldData choiceFieldData = (ChoiceFieldData) valueHolder.get();
        return choiceFieldData != null ? choiceFieldData.Value : null;
    }

    /**
     * A Choice input found in the list is replaced in result.result by the list's own instance and
     * marked applied. Non-Choice or unmatched input returns false and leaves result untouched.
     */
    @Override
    public boolean acceptAction(FilterResult result) {
        Object obj = result.input;
        if (obj instanceof Choice) {
            Choice enumValue = (Choice) obj;

            ComboDesc comboDesc = (ComboDesc) getFieldDesc();
            if (comboDesc != null && comboDesc.listChoice != null) {
                int index = comboDesc.listChoice.getIndexByValue(enumValue);
                if (index != -1) {
                    result.result = comboDesc.listChoice.get(index);
                    result.applied = true;

                    return true;
                }
            }
        }


        return false;
    }

    @Override
    public void clear() {
        ((ComboView) view).dismissPopup();
    }

    /**
     * The requesting field's type picks the shape. Choice-based fields get the Choice itself, and
     * CheckBox gets 1 whenever something is selected. Numeric types parse a display string, and
     * text types get a display string. A null field maps to Unknown, which falls to default and
     * returns null, as does having no selection. Example: a Numeric field with no params gets
     * value.toDisplayString("label") parsed as a double.
     */
    @Override
    public Object getReferencedValue(BaseField field, ReferenceType refType, List<String> params) {
        ItemType type = field != null ? field.getFieldDesc().getFieldType() : ItemType.Unknown;
        Object uncheckedValue = getCurrentValue();
        Choice value;
        if (uncheckedValue instanceof Choice) {
            value = (Choice) uncheckedValue;
        } else {
            value = null;
        }

        if (value != null) {
            // the first parameter, when given, names the choice property to display
            String defaultKey = "label";
            switch (type) {
                case HierarchicalList:
                case Combo:
                case CheckBoxList:
                case RadioList:
                case Alert:
                    return value;
                case CheckBox:
                    return 1;
                case Digits:
                case Counter:
                    return IntegerConverter.parseIntegerOrDefault(value.toDisplayString(params != null && params.size() > 0 ? params.get(0) : defaultKey), null);
                case Slider:
                case Numeric:
                    return NumberConverter.parseDouble(value.toDisplayString(params != null && params.size() > 0 ? params.get(0) : defaultKey));
                case Label:
                case Text:
                case Notification:
                case Separator:
                case ReadOnlyValue: {
                    // For text targets, a Value reference reads the "value" property and any other
                    // reference reads the "label"; params.get(0) still overrides either.
                    String textKey = refType == ReferenceType.Value ? "value" : defaultKey;
                    return value.toDisplayString(params != null && params.size() > 0 ? params.get(0) : textKey);
                }
                default:
                    break;
            }
        }

        return null;
    }

    /**
     * When detached, or without a descriptor or view, returns the stored data. When attached,
     * builds a new ChoiceFieldData from the live selection, so UI changes not yet applied are
     * included.
     */
    @Override
    public FieldData getFieldData() {
        FieldDesc fieldDesc = getFieldDesc();
        ComboView comboView = (ComboView) view;
        if (fieldDesc == null || !attached || comboView == null)
            return valueHolder.get();

        return new ChoiceFieldData(fieldDesc.id, fieldDesc.label, fieldDesc.getFieldType(), comboView.getSelectedChoice());
    }

    /**
     * Only updates the view: valueHolder is not touched, and a detached field ignores the call.
     * The view is reset when the descriptor isn't a ComboDesc, when fd isn't ChoiceFieldData (null
     * included), or when the choice isn't in the list. Otherwise it selects index + 1; for
     * example, list index 2 selects view entry 3.
     */
    @Override
    public void loadFieldData(FieldData fd) {
        if (!attached)
            return;

        ComboView comboView = view instanceof ComboView ? (ComboView) view : null;
        if (comboView != null) {
            ComboDesc comboDesc = getFieldDesc() instanceof ComboDesc ? (ComboDesc) getFieldDesc() : null;
            if (comboDesc == null) {
                comboView.reset();
                return;
            }
            ChoiceFieldData choiceFieldData = fd instanceof ChoiceFieldData ? (ChoiceFieldData) fd : null;
            if (choiceFieldData == null) {
                comboView.reset();
                return;
            }

            int index = comboDesc.listChoice != null ? comboDesc.listChoice.getIndexByValue(choiceFieldData.Value) : -1;
            if (index != -1) {
                comboView.setSelectedValueByIndex(index + 1);
            } else {
                comboView.reset();
            }
        }
    }

    /**
     * Attached only: a single string "label : selection", or just the selection when the label is
     * empty, e.g. "Color : Red".
     */
    @Override
    public String[] getDisplayValues() {
        if (!attached)
            return EMPTY_VALUES;

        ComboView comboView = (ComboView) view;
        String text = TextUtils.isEmpty(fieldDesc.label) ? "" : fieldDesc.label + " : ";
        String label = comboView.getSelectedLabel();

        return new String[]{text + label};
    }

    /**
     * Adds nothing beyond the base class's parcel data, so no combo-specific state is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
