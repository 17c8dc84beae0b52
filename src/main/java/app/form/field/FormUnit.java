package app.form.field;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.itemsdata.FieldData;

import debug.DebugFlags;
import melvonia.Dependency;
import app.crashlog.CrashLogger;
import app.crashlog.LoggerRegistry;

/**
 * Classe qui représente une unité cohérente de saisie dans un formulaire.
 * Définit les interfaces communes à tous les supports. Dérivée de Parcelable.
 */
public abstract class FormUnit implements Parcelable {
    /**
     * Shared zero-length result for units that have nothing to display.
     */
    public final static String[] EMPTY_VALUES = new String[0];
    protected String logTag = CrashLogger.classTag(getClass());
    protected FieldDesc fieldDesc;
    protected FormManager formManager;


    public FormUnit(Parcel source) {
        // formManager is not parcelled and stays null after restore.
        this.fieldDesc = source.readParcelable(this.getClass().getClassLoader());
    }

    public FormUnit(FieldDesc fieldDesc, FormManager formManager) {
        this.fieldDesc = fieldDesc;
        this.formManager = formManager;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * En soi, la classe ne connait pas l'id du FormValue qui l'utilise. La
     * méthode getFieldData doit combler cette lacune
     */
    public FieldData getFieldData() {
        // The base returns null, so a unit that does not override this reports no data.
        if (DebugFlags.enabled) {
            LoggerRegistry.getLogger().logNotice("DEBUG", "Appel de getFieldData de FormUnit");
        }
        return null;
    }

    public abstract FieldData readValue2();

    public void loadData() {
    }

    /**
     * Retourne le fieldDesc qui décrit l'unité de saisie.
     */
    public FieldDesc getFieldDesc() {
        return this.fieldDesc;
    }

    public void release() {

    }

    /**
     * Positionne les valeurs de l'item à partir des données fournies.
     */
    public abstract void setValues(FieldData fd);

    public abstract String[] getDisplayValues();

    protected abstract FillState getFillState();

    protected FillState getMandatoryState() {
        // Non-mandatory items are always NA, whatever they contain.
        return this.fieldDesc.isMandatory ? getFillState() : FillState.NA;
    }

    public FormManager getFormManager() {
        return formManager;
    }

    public void setEventHandler(Dependency eventGate) {
        return;
    }

    public void onAttach(Context context) {
        return;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses must call this first so that fieldDesc leads the parcel, matching the Parcel
        // constructor.
        dest.writeParcelable(this.fieldDesc, flags);
    }
}
