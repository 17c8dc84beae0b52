/*
 * Integer form field whose value lives in the attached DigitsFieldView text, or in the
 * valueHolder's IntFieldData when no view is attached. Incoming reference values are converted
 * with IntegerConverter, pushed to the valueHolder and mirrored into the view when there is one.
 * Outgoing values are parsed from the view text and converted to the type the requesting field
 * expects. clearReference checks the parsed text against the descriptor's min and max. The view is
 * built in attachView, either from the constructor or later when creation is deferred.
 */
package app.form.field;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import app.core.BaseApplication;
import app.resources3.StringRes;
import app.reference.ReferenceType;
import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.view.DigitsFieldView;
import com.c2s.formlib.model.items.DigitsDesc;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.itemsdata.IntFieldData;
import melvonia.EventGate;
import util.IntegerConverter;
import util.NumberConverter;

import java.util.List;

/**
 * Représente un champ de formulaire numérique (entier).
 */
public class IntegerFieldItem extends BaseField implements View.OnFocusChangeListener {

    /**
     * Rebuilds through the Parcel constructor, which restores only base state because
     * writeToParcel adds nothing of its own.
     */
    public static final Parcelable.Creator<IntegerFieldItem> CREATOR = new Parcelable.Creator<IntegerFieldItem>() {
        @Override
        public IntegerFieldItem createFromParcel(Parcel source) {
            return new IntegerFieldItem(source);
        }

        @Override
        public IntegerFieldItem[] newArray(int size) {
            return new IntegerFieldItem[size];
        }
    };

    /**
     * Reads back only what BaseField wrote; this class stores no extra parcel fields.
     */
    public IntegerFieldItem(Parcel parcel) {
        super(parcel);
    }

    /**
     * Constructeur des définitions du champ.
     *
     * @param desc       la définition
     * @param manager    le gestionnaire du formulaire
     * @param parent     le container parent
     * @param bufferView si la création de la vue est différée
     */
    public IntegerFieldItem(FieldDesc desc, FormManager manager, ContainerField parent, boolean bufferView) {
        super(desc, manager, parent);
        // The EventGate updater is set before the optional attachView call; with bufferView true
        // no view is created here, so attachView has to be called later.
        updater = new EventGate(getFormContext(), this);
        if (!bufferView) {
            attachView();
        }
    }

    /**
     * Crée les données du champ à partir d'une valeur.
     */
    @Override
    public FieldData toFieldData(Object obj) {
        IntFieldData currentValue = null;
        FieldDesc desc = getDesc();
        if (desc != null) {
            // With null as the default, an object the converter cannot handle still gives an
            // IntFieldData, just with a null Value, rather than no data at all.
            Integer value = IntegerConverter.toInteger(obj, null);

            currentValue = new IntFieldData(desc.id, desc.label, (desc).getFieldType(), value);
        }
        return currentValue;
    }

    /**
     * Vérifie que la valeur saisie respecte les bornes du champ.
     */
    @Override
    protected boolean clearReference() {
        boolean filled = true;
        // Check Value Range
        DigitsDesc digitsDesc = (DigitsDesc) getDesc();
        DigitsFieldView digitsView = (DigitsFieldView) view;
        if (digitsDesc != null && digitsView != null) {
            // Bounds left at the Integer extremes mean unbounded, so the whole check is skipped
            // and any text passes, even non-numeric text.
            if (digitsDesc.max != Integer.MAX_VALUE || digitsDesc.min != Integer.MIN_VALUE) {
                Integer value = IntegerConverter.parseInteger(digitsView.getText());
                if (value != null) {
                    // Example: min 0, max 10, text "12" gives 10 < 12, so filled is false and the
                    // valueAboveMax message is shown with "10".
                    if (digitsDesc.max < value) {
                        filled = false;
                        setStatusText(String.format(BaseApplication.getInstance().getString(StringRes.valueAboveMax), String.valueOf(digitsDesc.max)), getFullId());
                    } else if (digitsDesc.min > value) {
                        filled = false;
                        setStatusText(String.format(BaseApplication.getInstance().getString(StringRes.valueBelowMin), String.valueOf(digitsDesc.min)), getFullId());
                    }
                } else {
                    // The text did not parse to an integer (for instance letters), so the
                    // invalidNumber message is shown instead of a range message.
                    filled = false;
                    setStatusText(BaseApplication.getInstance().getString(StringRes.invalidNumber), getFullId());
                }
            }
        }
        return filled;
    }

    /**
     * Crée la vue du champ puis l'attache.
     */
    @Override
    public void attachView() {
        view = new DigitsFieldView(formManager.getActivity(), this);
        // Attache le champ maintenant que la vue est créé
        super.attachView();
    }

    /**
     * Récupère la valeur courrante.
     */
    @Override
    public Object getCurrentValue() {
        // The view is trusted only when attached and of the right type; otherwise the last value
        // pushed to the valueHolder is returned.
        DigitsFieldView digitsView = ((attached && view instanceof DigitsFieldView) ? (DigitsFieldView) view
                : null);
        if (digitsView != null) {
            return IntegerConverter.parseInteger(digitsView.getText());
        } else {
            IntFieldData currentValue = (valueHolder.getCurrent() instanceof IntFieldData ? (IntFieldData) valueHolder.getCurrent()
                    : null);
            if (currentValue != null) {
                return currentValue.Value;
            }
        }
        return null;
    }

    @Override
    public void setValueFromReference(Object value) {
        if (value == null) {
            valueHolder.pushValue(null);
            // Si la vue existe réinitialiser la valeur d'affichage
            DigitsFieldView digitsView = ((attached && view instanceof DigitsFieldView) ? (DigitsFieldView) view
                    : null);
            if (digitsView != null) {
                digitsView.setText("");
            }
        } else {
            // If conversion fails, intValue is null: the valueHolder gets an IntFieldData with a
            // null Value and the view shows an empty string, the default given to integerToString.
            Integer intValue = IntegerConverter.toInteger(value, null);

            valueHolder.pushValue(toFieldData(intValue));
            // Si la vue existe initialiser la valeur d'affichage
            DigitsFieldView digitsView = ((attached && view instanceof DigitsFieldView) ? (DigitsFieldView) view
                    : null);
            if (digitsView != null) {
                digitsView.setText(IntegerConverter.integerToString(intValue, ""));
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Récupère la valeur de la référence de champ, convertie selon le type du champ demandeur.
     */
    @Override
    public Object getReferencedValue(BaseField field, ReferenceType refMode, List<String> path) {
        // A null requesting field maps to Unknown, which matches no case below, so null is
        // returned.
        ItemType fldType = (field != null ? field.getDesc().getFieldType() : ItemType.Unknown);
        Integer fldValue = null;
        Object value = getCurrentValue();
        if (value instanceof Integer)
            fldValue = (Integer) value;
        if (fldValue != null) {
            Object returnValue = null;
            // There is no default branch: types not listed, such as Notification, leave
            // returnValue null.
            switch (fldType) {
                case Digits:
                case Counter:
                    returnValue = fldValue;
                    break;
                case Label:
                case Text:
                case ReadOnlyValue:
                case Separator:
                    returnValue = IntegerConverter.integerToString(fldValue, "");
                    break;
                case Slider:
                    // The slider value is clamped to 0–5, e.g. 7 becomes 5.0 and -2 becomes 0.0.
                    Double myNewValue = NumberConverter.toDouble(fldValue);
                    // Borne la valeur entre 0 et 5
                    if (myNewValue != null) {
                        if (myNewValue > 5)
                            myNewValue = new Double(5.0);
                        else if (myNewValue < 0)
                            myNewValue = new Double(0.0);
                    }
                    returnValue = myNewValue;
                    break;
                case Numeric:
                    returnValue = NumberConverter.toDouble(fldValue);
                    break;
                case CheckBox:
                    // Any positive value maps to 1, zero or negative to 0, e.g. -3 gives 0.
                    returnValue = (fldValue > 0 ? 1 : 0);
                    break;
            }
            return returnValue;
        }
        return null;
    }

    @Override
    public FieldData getFieldData() {
        DigitsDesc digitsDesc = (DigitsDesc) getDesc();
        // Unlike getCurrentValue, the attached flag is not checked here; any non-null view is
        // read, and unparsable text gives an IntFieldData with a null Value.
        DigitsFieldView digitsView = (DigitsFieldView) view;
        if (digitsDesc != null && digitsView != null) {
            String text = digitsView.getText();
            return new IntFieldData(digitsDesc.id, digitsDesc.label, digitsDesc.getFieldType(), IntegerConverter.parseInteger(text));
        }
        return valueHolder.getCurrent();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    /**
     * Récupère la valeur à afficher dans les logs et les rapports de plantage
     * (minimiser la quantité de caractères)
     */
    @Override
    public String[] getDisplayValues() {
        // Returns a single entry "label : text", e.g. label "Age" and text "42" give "Age : 42";
        // without a label only the text is kept, and empty text gives EMPTY_VALUES.
        if (!attached)
            return EMPTY_VALUES;
        // Récupère le texte saisi
        String text = ((DigitsFieldView) view).getText();
        if (text.length() == 0)
            return EMPTY_VALUES;
        // Construit le label complet si besoin
        StringBuilder summary = new StringBuilder();
        if (fieldDesc.label != null && fieldDesc.label.length() > 0) {
            summary.append(fieldDesc.label);
            summary.append(" : ");
        }
        summary.append(text);
        return new String[]{summary.toString()};
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adds nothing beyond the base state, which keeps it in step with the Parcel constructor.
        super.writeToParcel(dest, flags);
    }

    @Override
    public void loadFieldData(FieldData itemData) {
        if (!attached)
            return;
        DigitsFieldView digitsView = ((attached && view instanceof DigitsFieldView) ? (DigitsFieldView) view
                : null);
        if (digitsView == null)
            return;
        // Any other input, null included, clears the displayed text.
        if (itemData instanceof IntFieldData) {
            String fldText = IntegerConverter.integerToString(((IntFieldData) itemData).Value, "");
            digitsView.setText(fldText);
        } else
            digitsView.setText("");
    }

}
