/*
 * Form field shown as a button that runs a plugin looked up from the form context for this field.
 * attachView builds the button and fetches the plugin. It initialises the plugin with the
 * description's default value and this field as listener, and wires the button click to execute
 * it. When no plugin is found, an error is shown on the button instead. Only text is parcelled, so
 * plugin stays null after restoration until attachView runs again. getFillState reports NA without
 * a plugin and Filled otherwise.
 */
package app.form.field;

import android.os.Parcel;
import android.view.View;

import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.itemsdata.FieldData;
import app.resources3.StringRes;
import plugin.ControlViewData;
import z0.PluginListener;

/**
 * Gestion de champs permettant d'implementer des actions spécifiques
 */
public class PluginField extends BaseField implements PluginListener {
    private String text;

    /**
     * Not parcelled. It is set only by attachView and may be null.
     */
    private ControlViewData plugin;

    public PluginField(Parcel in) {
        super(in);
        text = in.readString();
    }

    public static final Creator<PluginField> CREATOR = new Creator<PluginField>() {
        @Override
        public PluginField createFromParcel(Parcel in) {
            return new PluginField(in);
        }

        @Override
        public PluginField[] newArray(int size) {
            return new PluginField[size];
        }
    };

    public PluginField(FieldDesc desc, FormManager manager, ContainerField container, boolean lazyInitialization) {
        super(desc, manager, container);
        if (!lazyInitialization)
            this.attachView();
    }

    @Override
    public void attachView() {
        view = new com.c2s.formlib.core.view.ButtonField(formManager.getActivity(), this);
        plugin = getFormContext().getPlugin(this);
        if (plugin != null) {
            plugin.initialize(fieldDesc.defaultValue, this);
            ((com.c2s.formlib.core.view.ButtonField) view).setPluginClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The plugin is always executed with an empty value, together with the field
                    // id and the form manager.
                    String value = "";
                    plugin.execute(getFieldDesc().id, value, getFormManager());
                }
            });
        } else {
            String errorMessage = getFormManager().getActivity().getString(StringRes.pluginNotFound);
            ((com.c2s.formlib.core.view.ButtonField) view).setError(errorMessage);
        }
        super.attachView();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(text);
    }

    @Override
    public FieldData getFieldData() {
        // With a description, the data comes from readValue2. Without one, the result is null.
        if (this.getFieldDesc() != null)
            return readValue2();
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String[] getDisplayValues() {
        // Always one display line, holding text even when it is null.
        return new String[]{text};
    }


    @Override
    public FillState getFillState() {
        // Fill state depends only on whether a plugin was found, not on any value.
        if (plugin == null)
            return FillState.NA;
        return FillState.Filled;
    }
}
