/*
 * Form field whose value is a subset of a declared choice list, shown as a checkbox list view.
 * Values come in through setValueFromReference, are trimmed with onlyKnowsChoice against the
 * description's list, stored in the shared valueHolder, and copied into the view when it is
 * attached. Reads such as getCurrentValue and getFieldData use the view's live selection while
 * attached and fall back to valueHolder otherwise. getReferencedValue turns the selection into
 * whatever shape a requesting field type expects. With lazyInitialization set, no view exists
 * until attachView is called.
 */
package app.form.field;

import android.os.Parcel;
import android.text.TextUtils;

import app.reference.ReferenceType;
import melvonia.EventGate;
import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.view.CheckBoxListView;
import com.c2s.formlib.model.items.CheckBoxListDesc;
import com.c2s.formlib.model.items.Choice;
import com.c2s.formlib.model.items.ChoiceList;
import com.c2s.formlib.model.items.ComboDesc;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.itemsdata.ChoiceListFieldData;
import com.c2s.formlib.model.itemsdata.FieldData;
import util.IntegerConverter;
import util.NumberConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Champ spécifique permettant de définir une liste d'options susceptible d'être partiellement sélectionnée
 */
public class ChoiceListField extends BaseField {


    public ChoiceListField(Parcel in) {
        super(in);
    }

    /**
     * Parcel reconstruction is left entirely to BaseField, because writeToParcel adds no fields of
     * its own.
     */
    public static final Creator<ChoiceListField> CREATOR = new Creator<ChoiceListField>() {
        @Override
        public ChoiceListField createFromParcel(Parcel in) {
            return new ChoiceListField(in);
        }

        @Override
        public ChoiceListField[] newArray(int size) {
            return new ChoiceListField[size];
        }
    };

    public ChoiceListField(FieldDesc desc, FormManager manager, ContainerField container, boolean lazyInitialization) {
        super(desc, manager, container);
        updater = new EventGate(this.getFormContext(), this);
        // When lazyInitialization is true, attached stays as the base class leaves it, and the
        // getters below read from valueHolder until attachView runs.
        if (!lazyInitialization)
            this.attachView();
    }


    /**
     * Conversion des data spécifique d'une saisie vers l'nomalisation
     *
     * @param data
     * @return
     */
    @Override
    public FieldData toFieldData(Object data) {
        // Two input shapes are accepted. A String is parsed with ChoiceList.parse, and a
        // ChoiceList is wrapped as is. Null data, any other type or a missing description returns
        // null, and callers such as setValueFromReference then push that null into the holder.
        FieldDesc desc = this.getFieldDesc();
        if (desc != null) {
            String choice = data instanceof String ? (String) data : null;
            if (choice != null) {
                ChoiceList forcedChoices = ChoiceList.parse(choice);
                return new ChoiceListFieldData(desc.id, desc.label, desc.getFieldType(), forcedChoices);
            } else {
                ChoiceList forcedChoices = data instanceof ChoiceList ? (ChoiceList) data : null;
                if (forcedChoices != null)
                    return new ChoiceListFieldData(desc.id, desc.label, desc.getFieldType(), forcedChoices);
            }
        }
        return null;
    }

    /**
     * Modification automatique des items en fonction des filtres
     *
     * @param action
     * @return
     */
    @Override
    public boolean acceptAction(FilterResult action) {

        // Filters only apply to ChoiceList input. The input is reduced with onlyKnowsChoice
        // against the description's own list. When at least one choice survives, it becomes
        // action.result and the action is marked applied. Any other input, a missing list or an
        // empty reduction leaves the action untouched and returns false.
        Object data = action.input;
        if (data instanceof ChoiceList) {
            ChoiceList choices = (ChoiceList) data;
            ComboDesc comboDesc = (ComboDesc) this.getFieldDesc();
            if (comboDesc != null) {
                ChoiceList poll = comboDesc.listChoice;
                if (poll != null) {
                    ArrayList<Choice> allowed = poll.onlyKnowsChoice(choices);
                    if (allowed != null && allowed.size() > 0) {
                        // Résultat du filtre
                        action.result = allowed;
                        action.applied = true;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void attachView() {
        // The view is assigned before delegating to the base attachView.
        view = new com.c2s.formlib.core.view.CheckBoxListView(formManager.getActivity(), this);
        super.attachView();
    }

    @Override
    public Object getCurrentValue() {
        // While attached, the checkbox view is the source of truth. Otherwise the value is the
        // last one pushed into valueHolder, which can be null.
        if (attached)
            return ((CheckBoxListView) view).getSelectedChoices();
        ChoiceListFieldData fieldData = (ChoiceListFieldData) valueHolder.getCurrent();
        if (fieldData != null)
            return fieldData.Value;
        return null;
    }

    /**
     * Affectation de la valeur
     *
     * @param o
     */
    @Override
    public void setValueFromReference(Object o) {
        // A null reference pushes null, so the old value moves to previous in valueHolder, and
        // also clears the attached view's selection.
        if (o == null) {
            valueHolder.pushValue(null);
            if (attached && this.view instanceof CheckBoxListView)
                ((CheckBoxListView) view).setSelectedChoices(null);
        } else {
            // Non-null values that are not a ChoiceList are ignored, and neither the holder nor
            // the view changes.
            ChoiceList list = o instanceof ChoiceList ? (ChoiceList) o : null;
            if (list != null) {
                // Only a CheckBoxListDesc description is accepted. With any other description the
                // method returns before touching the holder.
                ComboDesc desc = this.fieldDesc instanceof CheckBoxListDesc ? (CheckBoxListDesc) this.fieldDesc : null;
                if (desc == null)
                    return;
                // If the description has no choice list, poll stays null. toFieldData(null) then
                // returns null, so the holder receives null and the view is given a null
                // selection.
                ChoiceList poll = null;
                if (desc.listChoice != null)
                    poll = desc.listChoice.onlyKnowsChoice(list);

                valueHolder.pushValue(this.toFieldData(poll));

                CheckBoxListView controlList = null;
                if (attached && this.view instanceof CheckBoxListView)
                    controlList = (CheckBoxListView) this.view;
                if (controlList != null)
                    controlList.setSelectedChoices(poll);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @param sourceField : champ qui demande à récupérer une donnée
     * @param path        propriété à afficher pour chaque option
     * @return
     */
    @Override
    public Object getReferencedValue(BaseField sourceField, ReferenceType type, List<String> path) {
        // With no source field, the type stays Unknown. No case matches it, so the method returns
        // null. The same happens when nothing is selected, because poll is then null.
        ItemType fieldType = ItemType.Unknown;
        if (sourceField != null) {
            fieldType = sourceField.getFieldDesc().getFieldType();
        }

        Object value = this.getCurrentValue();
        ChoiceList poll = value instanceof ChoiceList ? (ChoiceList) value : null;

        if (poll != null) {
            switch (fieldType) {
                case Label:
                case Notification:
                case Text: {
                    // For text-like targets, the property shown for each choice is "value" when a
                    // Value reference is asked for and "label" otherwise. The first element of
                    // path overrides it, and all choices are joined with ", ".
                    String property = type == ReferenceType.Value ? "value" : "label";
                    if (path != null && path.size() > 0)
                        property = path.get(0);
                    return poll.toDisplayString(", ", property);
                }
                case ReadOnlyValue: {
                    String property = type == ReferenceType.Value ? "value" : "label";
                    if (path != null && path.size() > 0)
                        property = path.get(0);
                    return poll.toDisplayString(", ", property);
                }
                case Numeric:
                case Slider: {
                    // For numeric targets, the default property is always "label". If several
                    // choices are selected, parseDouble receives the joined "a, b" text rather
                    // than a single number.
                    String property = "label";
                    if (path != null && path.size() > 0)
                        property = path.get(0);
                    String text = poll.toDisplayString(", ", property);
                    return NumberConverter.parseDouble(text);
                }
                case Digits:
                case Counter: {
                    String property = "label";
                    if (path != null && path.size() > 0)
                        property = path.get(0);
                    // The joined text is parsed as an integer, and null is returned when it does
                    // not parse.
                    return IntegerConverter.parseIntegerOrDefault(poll.toDisplayString(", ", property), null);
                }

                case CheckBoxList:
                case Alert:
                case RadioList:
                case Combo:
                case HierarchicalList:
                    // List-type targets receive the selection object itself rather than a string.
                    return poll;
                case CheckBox: {
                    // A checkbox target gets 1 when at least one choice is selected and 0 for an
                    // empty selection.
                    return poll.size() > 0 ? 1 : 0;
                }

            }
        }
        return null;
    }

    /**
     * Renvoie la donnée Field en cours
     *
     * @return
     */
    @Override
    public FieldData getFieldData() {
        // While attached, a fresh ChoiceListFieldData is built from the view's current selection.
        // Otherwise the holder's current value is returned, which may be null.
        FieldDesc desc = this.getFieldDesc();
        CheckBoxListView listView = null;
        if (attached && this.view instanceof CheckBoxListView)
            listView = (CheckBoxListView) this.view;
        if (desc != null && listView != null) {
            // Récupérer les valeurs sélectionnées
            ChoiceList selectedItems = ((CheckBoxListView) view).getSelectedChoices();
            return new ChoiceListFieldData(desc.id, desc.label, desc.getFieldType(), selectedItems);
        }
        return valueHolder.getCurrent();
    }

    @Override
    public String[] getDisplayValues() {
        // An unattached field shows nothing, even if valueHolder holds a value.
        if (!attached)
            return EMPTY_VALUES;
        ArrayList<String> values = new ArrayList<>();
        ChoiceList selectedItems = ((CheckBoxListView) view).getSelectedChoices();
        int index = 0;
        for (Choice choice : selectedItems) {
            if (choice == null)
                continue;
            // The field label is prefixed only to the first non-null choice, because index counts
            // only non-null entries. For example, label "Colors" with Red and Blue selected gives
            // ["Colors : Red", "Blue"].
            String value = index == 0 && !TextUtils.isEmpty(fieldDesc.label) ? fieldDesc.label + " : " : "";
            value += choice.getLabel();
            values.add(value);
            index++;
        }
        return values.toArray(EMPTY_VALUES);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Fixe la donnée à afficher dans le champ de formulaire
     *
     * @param data
     */
    @Override
    public void loadFieldData(FieldData data) {
        // Only an attached view is affected, and valueHolder is left unchanged. Data that is not a
        // ChoiceListFieldData, including null, resets the view instead of selecting anything.
        CheckBoxListView view = null;
        if (attached && this.view instanceof CheckBoxListView)
            view = (CheckBoxListView) this.view;
        if (view != null) {
            ChoiceListFieldData list = data instanceof ChoiceListFieldData ? (ChoiceListFieldData) data : null;
            if (list != null)
                view.setSelectedChoices(list.Value);
            else
                view.reset();
        }
    }
}
