/*
 * Form field for a single decimal value, entered in a numeric text view. Every stored value is
 * normalised to DoubleFieldData in valueHolder. When the view is attached, reads parse the view's
 * text instead, so unvalidated typing is seen. clearReference checks that text against the
 * description's min/max and reports errors through setStatusText. getReferencedValue converts the
 * number into the form a requesting field type expects.
 */
package app.form.field;

import android.os.Parcel;
import android.view.View;

import app.reference.ReferenceType;
import melvonia.EventGate;
import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.items.NumericDesc;
import com.c2s.formlib.model.itemsdata.DoubleFieldData;
import com.c2s.formlib.model.itemsdata.FieldData;
import app.core.BaseApplication;
import util.IntegerConverter;
import util.NumberConverter;
import app.resources3.StringRes;

import java.util.List;

/**
 * Représentation d'un champ de formulaire sous forme "valeur unique de type décimal"
 */
public class NumericField extends BaseField implements View.OnFocusChangeListener {
    /**
     * Constructeur permettant de remplir le champ à partir d'un parcel
     *
     * @param in
     */
    public NumericField(Parcel in) {
        super(in);
    }

    public static final Creator<NumericField> CREATOR = new Creator<NumericField>() {
        @Override
        public NumericField createFromParcel(Parcel in) {
            return new NumericField(in);
        }

        @Override
        public NumericField[] newArray(int size) {
            return new NumericField[size];
        }
    };


    /**
     * Constructeur permettant de créer un champ à partir de sa description
     *
     * @param desc
     * @param manager
     * @param container
     * @param lazyInitialization
     */
    public NumericField(FieldDesc desc, FormManager manager, ContainerField container, boolean lazyInitialization) {
        super(desc, manager, container);
        updater = new EventGate(this.getFormContext(), this);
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
        // Accepts a String, Double, Float or Integer. An unparseable String still yields a
        // DoubleFieldData, holding whatever parseDouble returned, possibly null. Null or any other
        // type, such as Long, returns null.
        FieldDesc desc = this.getFieldDesc();
        if (desc != null) {
            if (data instanceof String) {
                return new DoubleFieldData(desc.id, desc.label, desc.getFieldType(), NumberConverter.parseDouble((String) data));
            } else if (data instanceof Double) {
                return new DoubleFieldData(desc.id, desc.label, desc.getFieldType(), (Double) data);
            } else if (data instanceof Float) {
                return new DoubleFieldData(desc.id, desc.label, desc.getFieldType(), (double) (Float) data);
            } else if (data instanceof Integer) {
                return new DoubleFieldData(desc.id, desc.label, desc.getFieldType(), Double.valueOf((Integer) data));
            }
        }
        return null;
    }

    /**
     * Contrôle des bornes min / max de la valeur saisie
     */
    @Override
    protected boolean clearReference() {
        // Returns true when the value is acceptable or no bounds are configured. Bounds count as
        // configured when max differs from Double.MAX_VALUE or min differs from Double.MIN_VALUE.
        // Double.MIN_VALUE is the smallest positive double, not the most negative one.
        NumericDesc desc = (NumericDesc) this.getFieldDesc();
        com.c2s.formlib.core.view.NumericField numericField = (com.c2s.formlib.core.view.NumericField) this.view;
        if (desc != null && numericField != null) {
            // Contrôle directement la widget car il contient le texte non encore validé
            if (desc.max != Double.MAX_VALUE || desc.min != Double.MIN_VALUE) {
                Double value = NumberConverter.parseDouble(numericField.getText());
                String errorMessage;
                // Text that parseDouble cannot turn into a number is reported as invalid before
                // any bound is compared.
                if (value == null) {
                    errorMessage = BaseApplication.getInstance().getString(StringRes.invalidNumber);
                } else if (desc.max < value) {
                    // For example, with max 10 and text "12", the message is formatted with
                    // String.valueOf(10.0), which is "10.0".
                    errorMessage = BaseApplication.getInstance().getString(StringRes.valueAboveMax);
                    errorMessage = String.format(errorMessage, String.valueOf(desc.max));
                } else if (desc.min != Double.MIN_VALUE && desc.min > value) {
                    errorMessage = BaseApplication.getInstance().getString(StringRes.valueBelowMin);
                    errorMessage = String.format(errorMessage, String.valueOf(desc.min));
                } else {
                    return true;
                }
                // The error is shown against the field's full id, and false tells the caller the
                // check failed.
                setStatusText(errorMessage, this.getFullId());
                return false;
            }
        }
        return true;
    }

    @Override
    public void attachView() {
        view = new com.c2s.formlib.core.view.NumericField(formManager.getActivity(), this);
        super.attachView();
    }

    /**
     * Valeur courante, lue dans la vue si elle est attachée
     *
     * @return la valeur courante ou null
     */
    @Override
    public Object getCurrentValue() {
        // While attached, the view's text is parsed on every call, so invalid text returns null
        // here. Otherwise the stored DoubleFieldData value is used.
        if (attached && this.view instanceof com.c2s.formlib.core.view.NumericField) {
            com.c2s.formlib.core.view.NumericField numericField = (com.c2s.formlib.core.view.NumericField) this.view;
            if (numericField != null) {
                return NumberConverter.parseDouble(numericField.getText());
            }
        }
        DoubleFieldData fieldData = null;
        if (valueHolder.getCurrent() instanceof DoubleFieldData)
            fieldData = (DoubleFieldData) valueHolder.getCurrent();
        if (fieldData != null)
            return fieldData.Value;
        return null;
    }

    @Override
    public void setValueFromReference(Object o) {
        Double value = NumberConverter.toDouble(o);
        valueHolder.pushValue(this.toFieldData(value));
        com.c2s.formlib.core.view.NumericField numericField = null;
        if (attached && this.view instanceof com.c2s.formlib.core.view.NumericField)
            numericField = (com.c2s.formlib.core.view.NumericField) this.view;
        if (numericField != null) {
            if (value == null)
                numericField.setText("");
            else
                numericField.setText(NumberConverter.formatDefaultOrDefault(value, ""));
        }
    }

    /**
     * Focus changes are deliberately ignored.
     */
    @Override
    public void onFocusChange(View view, boolean b) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @param sourceField : champ qui demande à récupérer une donnée
     * @param path        Non utilisé
     * @return
     */
    @Override
    public Object getReferencedValue(BaseField sourceField, ReferenceType type, List<String> path) {
        // path is unused. Text-like targets get the formatted number, numeric targets the Double
        // itself, and Digits/Counter an Integer from toInteger (null on failure). A checkbox
        // target gets 1 only for a strictly positive value, so 0 and negatives give 0. Other or
        // Unknown types return null.
        ItemType fieldType = ItemType.Unknown;
        if (sourceField != null) {
            fieldType = sourceField.getFieldDesc().getFieldType();
        }
        Object value = this.getCurrentValue();
        Double double_value = value instanceof Double ? (Double) value : null;
        if (double_value != null) {
            switch (fieldType) {
                case Separator:
                case ReadOnlyValue:
                case Label:
                case Text: {
                    return NumberConverter.formatDefaultOrDefault(double_value, "");
                }
                case Numeric:
                case Slider: {
                    return double_value;
                }
                case Digits:
                case Counter:
                    return IntegerConverter.toInteger(double_value, null);
                case CheckBox: {
                    return double_value > 0 ? 1 : 0;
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
        // Unlike getCurrentValue, this reads the view whenever one exists, without checking
        // attached. The text is parsed into a fresh DoubleFieldData.
        NumericDesc desc = (NumericDesc) this.getFieldDesc();
        com.c2s.formlib.core.view.NumericField numericField = (com.c2s.formlib.core.view.NumericField) this.view;
        if (desc != null && numericField != null) {
            String sValue = numericField.getText();
            DoubleFieldData fieldData = new DoubleFieldData(desc.id, desc.label, desc.getFieldType(), NumberConverter.parseDouble(sValue));
            return fieldData;
        }
        return valueHolder.getCurrent();
    }

    @Override
    public String[] getDisplayValues() {
        if (!this.attached)
            return EMPTY_VALUES;
        com.c2s.formlib.core.view.NumericField numeric = (com.c2s.formlib.core.view.NumericField) this.view;
        String value = numeric.getText();
        // Empty text yields no display line. Otherwise one line is built, for example label
        // "Weight" and text "12.5" give "Weight : 12.5".
        if (value.length() == 0)
            return EMPTY_VALUES;
        StringBuilder sb = new StringBuilder();
        if (fieldDesc.label != null && fieldDesc.label.length() > 0) {
            sb.append(fieldDesc.label).append(" : ");
        }
        sb.append(value);
        return new String[]{sb.toString()};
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
        // Only an attached view is updated, and valueHolder is untouched. Data that is not a
        // DoubleFieldData, including null, empties the text.
        com.c2s.formlib.core.view.NumericField view = null;
        if (attached && this.view instanceof com.c2s.formlib.core.view.NumericField)
            view = (com.c2s.formlib.core.view.NumericField) this.view;
        if (view != null) {
            if (data instanceof DoubleFieldData)
                view.setText(NumberConverter.formatDefaultOrDefault(((DoubleFieldData) data).Value, ""));
            else
                view.setText("");
        }
    }
}
