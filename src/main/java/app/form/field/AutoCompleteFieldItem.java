package app.form.field;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import app.core.BaseApplication;
import app.crashlog.CrashLogger;
import app.reference.ReferenceType;
import app.resources3.StringRes;
import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.view.AutoCompleteFieldView;
import com.c2s.formlib.data.AutoCompleteSearchResult;
import com.c2s.formlib.model.items.EditDesc;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.itemsdata.StringFieldData;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import json.JsonMapperProvider;
import melvonia.EventGate;
import util.IntegerConverter;
import util.NumberConverter;
import util.StringHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Text field with suggestions. selectedValue records the accepted value, so forced-selection
 * fields can reject free text.
 */
public class AutoCompleteFieldItem extends BaseField implements View.OnFocusChangeListener {

    public static final Parcelable.Creator<AutoCompleteFieldItem> CREATOR = new Parcelable.Creator<AutoCompleteFieldItem>() {
        @Override
        public AutoCompleteFieldItem createFromParcel(Parcel source) {
            return new AutoCompleteFieldItem(source);
        }

        @Override
        public AutoCompleteFieldItem[] newArray(int size) {
            return new AutoCompleteFieldItem[size];
        }
    };
    /**
     * La valeur de la suggestion sélectionnée (chaine de caractère)
     */
    private String selectedValue;

    public AutoCompleteFieldItem(Parcel parcel) {
        super(parcel);
        // Must be read after super and in the same order writeToParcel writes it.
        selectedValue = parcel.readString();
    }

    /**
     * Constructeur des définitions du champ.
     *
     * @param desc       la définition
     * @param manager    le gestionnaire du formulaire
     * @param parent     le container parent
     * @param bufferView si la création de la vue est différée
     */
    public AutoCompleteFieldItem(FieldDesc desc, FormManager manager, ContainerField parent, boolean bufferView) {
        super(desc, manager, parent);
        updater = new EventGate(getFormContext(), this);
        if (!bufferView) {
            attachView();
        }
    }

    /**
     * Récupère la valeur séléctionnée.
     */
    @Override
    public void onAutoCompleteResult(AutoCompleteSearchResult item) {
        // The order matters. The value is pushed first so that onMandatoryChanged copies it into
        // selectedValue before listeners are notified.
        setValueFromReference(item.value);
        onMandatoryChanged(true);
        getUpdater().notifyChanged(true);
    }

    /**
     * Crée les données du champ à partir d'une valeur.
     */
    @Override
    public FieldData toFieldData(Object obj) {
        FieldData currentValue = null;
        FieldDesc desc = getDesc();
        String sValue = null;
        if (obj instanceof String)
            sValue = (String) obj;
        if (sValue != null)
            currentValue = new StringFieldData(desc.id, desc.label, desc.getFieldType(), sValue);
        return currentValue;
    }

    /**
     * Refuse un champ obligatoire à sélection forcée sans suggestion choisie.
     */
    @Override
    protected boolean clearReference() {
        EditDesc eDesc = (EditDesc) fieldDesc;
        // Blocks only a mandatory field whose data source forces selection and where nothing has
        // been selected. Every other case is left to the base check.
        boolean missingSelection = (eDesc != null && (eDesc.dataSource != null) && eDesc.dataSource.forcedSelection && selectedValue == null && eDesc.isMandatory == true);
        if (missingSelection) {
            setStatusText(BaseApplication.getInstance().getString(StringRes.selectionRequired), getFullId());
            CrashLogger.getInstance().logNotice(logTag, "checkFilledState false");
            return false;
        }
        return super.clearReference();
    }

    /**
     * Crée la vue du champ puis l'attache.
     */
    @Override
    public void attachView() {
        view = new AutoCompleteFieldView(formManager.getActivity(), this);
        // Attache le champ maintenant que la vue est créé
        super.attachView();
    }

    /**
     * Récupère la valeur courrante.
     */
    @Override
    public Object getCurrentValue() {
        AutoCompleteFieldView autoView = ((attached && view instanceof AutoCompleteFieldView) ? (AutoCompleteFieldView) view
                : null);
        if (autoView != null) {
            return autoView.getText();
        } else {
            StringFieldData currentValue = (valueHolder.getCurrent() instanceof StringFieldData ? (StringFieldData) valueHolder.getCurrent()
                    : null);
            if (currentValue != null) {
                return currentValue.Value;
            }
        }
        return null;
    }

    @Override
    public void onMandatoryChanged(boolean state) {
        if (valueHolder != null) {
            // Only StringFieldData is handled. A null current value leaves both selectedValue and
            // the registered state unchanged.
            FieldData currentValue = valueHolder.getCurrent();
            // On notifie si besoin la complétion du champs
            if (currentValue != null && currentValue instanceof StringFieldData) {
                // On ne peut considérer le champs valide que si une valeur a
                // été saisie
                String value = ((StringFieldData) currentValue).Value;
                // selectedValue is overwritten with whatever the holder contains, including an
                // empty string.
                selectedValue = value; // Nécessaire pour que la clause forcedSelection marche
                // An empty string counts as no value, so the Valid state is removed.
                if (!TextUtils.isEmpty(value))
                    formManager.registerNewState(getBinding().path, FieldState.Valid, true);
                else
                    formManager.removeState(getBinding().path, FieldState.Valid);
            }
        }
    }

    @Override
    public void setValueFromReference(Object value) {
        if (value == null) {
            valueHolder.pushValue(null);
            // Si la vue existe réinitialiser la valeur d'affichage
            AutoCompleteFieldView autoCompleteView = ((attached && view instanceof AutoCompleteFieldView) ? (AutoCompleteFieldView) view
                    : null);
            if (autoCompleteView != null) {
                autoCompleteView.setText("");
            }
        } else {
            String sValue = null;

            // Non-String values are ignored: neither the holder nor the view changes.
            if (value instanceof String)
                sValue = (String) value;
            if (sValue != null) {
                valueHolder.pushValue(toFieldData(sValue));

                // Si la vue existe initialiser la valeur d'affichage
                AutoCompleteFieldView autoCompleteView = ((attached && view instanceof AutoCompleteFieldView) ? (AutoCompleteFieldView) view
                        : null);
                if (autoCompleteView != null) {
                    autoCompleteView.setText(sValue);
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return the selectedValue
     */
    public String getSelectedValue() {
        return selectedValue;
    }

    /**
     * Reçoit la liste des suggestions au format JSON et la transmet à la vue.
     *
     * @param sVal les suggestions en JSON
     */
    @Override
    public void onServiceResult(String sVal) {
        AutoCompleteFieldView autoView = (AutoCompleteFieldView) view;
        // An empty result skips parsing but still reaches super.onServiceResult.
        if (!TextUtils.isEmpty(sVal)) {
            TypeReference<ArrayList<AutoCompleteSearchResult>> typeRef = new TypeReference<ArrayList<AutoCompleteSearchResult>>() {
            };
            ObjectMapper mapper = JsonMapperProvider.getMapper();
            try {
                // If the JSON cannot be read, only the stack trace is printed and setSuggestions
                // is skipped.
                autoView.setSuggestions(mapper.readValue(sVal, typeRef));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onServiceResult(sVal);
    }

    @Override
    public void loadData() {
        // Vérifie si le champ contient des données construites à partir d'un
        // deep-link
        Object pathToken = formManager.getDeepLinkInjectedData(binding.path);
        super.loadData();
        if (pathToken != null) {
            // Le champ a reçu des données d'un deep-link, changer son état pour le valider
            onMandatoryChanged(true);
        }

    }

    /**
     * Récupère la valeur de la référence de champ.
     */
    @Override
    public Object getReferencedValue(BaseField field, ReferenceType refMode, List<String> path) {
        ItemType fldType = (field != null ? field.getDesc().getFieldType() : ItemType.Unknown);
        String fldValue = null;
        Object value = getCurrentValue();
        if (value instanceof String) {
            fldValue = (String) value;
        }
        if (fldValue != null) {
            switch (fldType) {
                case Label:
                case Text:
                case Separator:
                case Notification:
                case ReadOnlyValue:
                    return fldValue;
                case Counter:
                case Digits:
                    // Non-numeric text gives null, not an exception.
                    return IntegerConverter.parseIntegerOrDefault(fldValue, null);
                case Slider:
                case Numeric:
                    return NumberConverter.parseDouble(fldValue);
                default:
                    break;
            }
        }
        return null;
    }

    @Override
    public FieldData getFieldData() {
        EditDesc desc = (getDesc() instanceof EditDesc ? (EditDesc) getDesc() : null);
        AutoCompleteFieldView autoCompleteView = ((attached && view instanceof AutoCompleteFieldView) ? (AutoCompleteFieldView) view
                : null);

        // Les données sont disponible
        if (desc != null && autoCompleteView != null) {
            String text = autoCompleteView.getText();
            // With forced selection, typed text that differs from selectedValue is saved as empty.
            // For example, selectedValue "Lyon" with typed text "Ly" stores "".
            if (desc.dataSource != null && desc.dataSource.forcedSelection) {
                // N'insére que le texte de la valeur sélectionnée
                if (!StringHelper.equalsIgnoreEmpty(text, selectedValue))
                    text = "";
            }
            StringFieldData currentValue = new StringFieldData(desc.id, desc.label, desc.getFieldType(), text);
            return currentValue;
        }

        // Without an attached view, the last pushed value is returned as it stands.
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
        if (!attached)
            return EMPTY_VALUES;
        // Récupère le texte saisi
        String text = ((AutoCompleteFieldView) view).getText();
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
        super.writeToParcel(dest, flags);
        // Must stay after super so it matches the read order in the parcel constructor.
        dest.writeString(selectedValue);
    }

    @Override
    public void loadFieldData(FieldData itemData) {
        AutoCompleteFieldView autoCompleteView = ((attached && view instanceof AutoCompleteFieldView) ? (AutoCompleteFieldView) view
                : null);
        if (autoCompleteView == null)
            return;
        if (itemData instanceof StringFieldData) {
            String fldText = ((StringFieldData) itemData).Value;
            if (fldText != null) {
                autoCompleteView.setText(fldText);
                EditDesc desc = (getDesc() instanceof EditDesc ? (EditDesc) getDesc() : null);
                // Only non-empty text on a forced-selection field locks the selection.
                if (desc != null && desc.dataSource != null && desc.dataSource.forcedSelection && !TextUtils.isEmpty(fldText))
                    autoCompleteView.lockSelection();
            }
        }

    }

}
