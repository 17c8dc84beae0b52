package melvonia;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.crashlog.CrashLogger;
import app.crashlog.LoggerRegistry;
import app.form.field.BaseField;

/**
 * Déclaration d'une dépendance sur un champ
 */
public class Dependency {

    private static String TAG = CrashLogger.classTag(Dependency.class);

    /**
     * Scope propriétaire
     */
    public final FieldScope scope;
    /**
     * identifiant unique dans le scope
     */
    public final String path;
    /**
     * Champ propriétaire du scope
     */
    public BaseField field;

    /**
     * champs impactés par la valeur de cette dépendance
     */
    private List<BaseField> dependsOn;

    /**
     * liste des identifiants fa, compta.id ou parent.parent.compta.id
     */
    private List<String> ids;

    public Dependency(FieldScope scope, String path, BaseField field) {
        this.scope = scope;
        this.path = path;
        this.field = field;
    }

    /**
     * Liste des {@link BaseField} directement impactée par la valeur de ce Binding
     */
    public List<BaseField> getDependsOn() {
        return dependsOn;
    }

    /**
     * Liste des identifiants des {@link BaseField} impactée par la valeur de ce Binding
     */
    public List<String> getIds() {
        return ids;
    }

    /**
     * Nettoyer les collections internes
     */
    public void clear() {
        // Only the owning field and the dependsOn links are released; ids is kept.
        this.field = null;
        if (this.dependsOn != null) {
            this.dependsOn.clear();
        }
    }

    public void removeDependsOn(BaseField baseField) {
        if (dependsOn != null) {
            dependsOn.remove(baseField);
        }
    }

    /**
     * Ajouter une référence dans la liste des dépendances en passant le {@link BaseField} lié directement
     *
     * @param baseField {@link BaseField} concernee
     * @return true si le champ a été ajouté
     */
    public boolean addDependsOn(BaseField baseField) {

        // The list is created on the first call, even with a null argument, so getDependsOn stays
        // null only until then.
        if (dependsOn == null) {
            dependsOn = new ArrayList<>();
        }

        boolean add = false;
        if (baseField != null) {
            // Duplicates are found with equals, skipped and reported as false; null is ignored.
            if (!dependsOn.contains(baseField)) {
                if (FieldScope.debugEnabled)
                    LoggerRegistry.getLogger().logNotice(TAG, String.format("Ajout dependsOn: %1s in %2s", baseField.getFullId(), path));
                dependsOn.add(baseField);
                add = true;
            } else {
                if (FieldScope.debugEnabled)
                    LoggerRegistry.getLogger().logNotice(TAG, String.format("Duplicate dependsOn: %1s in %2s", baseField.getFullId(), path));
            }
        }

        return add;
    }

    public void addId(String id) {
        if (ids == null) {
            ids = new ArrayList<>();
        }
        // Ids are stored as given, without the lower-casing that addIds applies.
        if (!ids.contains(id)) {
            ids.add(id);
        }
    }

    public void addIds(List<String> v) {
        String lower;
        // The list is created only for a non-empty input.
        if (ids == null && v != null && v.size() > 0) {
            ids = new ArrayList<>();
        }
        for (String s : v) {
            // Locale.ROOT keeps lower-casing independent of the device locale, so "Compta.Id" and
            // "compta.id" collapse into one entry.
            lower = s.toLowerCase(Locale.ROOT);
            if (!ids.contains(lower)) {
                ids.add(lower);
            }
        }
        if (FieldScope.debugEnabled)
            CrashLogger.getInstance().logNotice(TAG, String.format("saveIds=%1$s", String.join(",", v)));
    }

}
