/*
 * Keeps a tree of field scopes for a form. Each scope maps lowercase ids to its own fields, while
 * every scope of a tree shares one dependency map, one wildcard-entry map and one listener, all
 * taken from the root. Fields and dependencies are registered first. prepareRootDependencyRules on
 * the root then walks each dependency's ids, links each dependent field to the source field's
 * dependency and rewrites short references to the source's dependency path; ids ending in "*"
 * become wildcard entries instead. notifyValueChanged later hands each direct or wildcard
 * dependent of a changed field to the listener. detachScope removes a subtree and returns (key,
 * path) pairs that getDynamicDependenciesFor matches against wildcards.
 */
package melvonia;

import android.text.TextUtils;

import com.c2s.formlib.core.FormContext;
import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.VisibilityRule;

import app.crashlog.CrashLogger;
import app.crashlog.LoggerRegistry;
import app.form.field.BaseField;
import app.form.field.ComputeField;
import app.reference.Reference;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import util.StringHelper;

public class FieldScope {

    /**
     * Global switch for the verbose notices in every scope and in Dependency; it adds logging
     * only.
     */
    public static boolean debugEnabled = false;

    /**
     * Map de tous les champs du scope pour permettre la lecture et l'écriture
     *
     * <blockquote>
     * map = [ key= path vers le {@link BaseField} value= champ du scope ]
     * </blockquote>
     */
    Map<String, BaseField> baseFields;

    /**
     * Direct child scopes in creation order. A child adds itself here when built and removes
     * itself in detachScope.
     */
    List<FieldScope> children;

    /**
     * Liste de tous les champs du formulaire pour permettre la résolution de certaines rules.<br>
     * La récupération se fait à partir du chemin défini dans l'expression                         <br>
     * <blockquote>
     * map = [ key= path du {@link BaseField} value= au {@link Dependency} du scope ]
     * </blockquote>
     */
    private Map<String, Dependency> dependencies = new HashMap<>();

    /**
     * Wildcard entries keyed by the reference without its leading "/" and trailing "*". Like the
     * dependency map, each child replaces this with the parent's map, so the whole tree uses the
     * root's instance.
     */
    private Map<String, DynamicEntry> dynamicEntries = new HashMap<>();

    /**
     * Null only for the root scope built with the public constructor.
     */
    FieldScope parent;

    /**
     * Receives every propagated change; children copy the root's listener when they are built.
     */
    private DependencyListener listener;

    /**
     * Set by the first resolveDependencies call and never reset, so each scope resolves at most
     * once.
     */
    private boolean resolved;
    /**
     * setActive copies this state to every descendant.
     */
    private boolean active;

    private String tag = getClass().getSimpleName();
    /**
     * Name given to createChild; it is null for the root, which makes addBaseField return
     * unqualified keys.
     */
    private String path;
    /**
     * Path after normalizePath, used to match scopes in collectBaseFields and to build full paths
     * in detachScope. It stays null for the root, so a scoped search never collects the root's own
     * fields and detachScope uses bare keys there.
     */
    private String normalizedPath;

    /**
     * Static nesting counter used for debug indentation and shared by all scopes; it grows while
     * notifyValueChanged re-enters through the listener.
     */
    private static int depth = 0;

    private FieldScope(FieldScope parent, String path, boolean activate) {
        this.path = path;
        this.normalizedPath = normalizePath(path);
        this.baseFields = new HashMap<>();
        this.parent = parent;
        // These assignments replace the maps created by the field initializers, so a dependency
        // created from any scope is visible to the whole tree.
        this.dependencies = parent.dependencies;
        this.dynamicEntries = parent.dynamicEntries;
        this.listener = parent.listener;
        this.children = new ArrayList<>();
        // Registering here is what lets findInChildren, collectBaseFields, setActive and
        // detachScope reach this scope.
        parent.children.add(this);
        this.active = activate;
    }

    /**
     * Source of the debug indentation prefix, cut to the current depth.
     */
    private static String indentBars = "***************************************************";

    /***
     * @param listener objet devant etre notifié en cas de modification d'une valeur
     */
    public FieldScope(DependencyListener listener, boolean activate) {
        // The root has no parent and no path. Its dependency and wildcard maps come from the field
        // initializers and are later handed to every child.
        this.parent = null;
        this.baseFields = new HashMap<>();
        this.listener = listener;
        this.children = new ArrayList<>();
        this.active = activate;
    }

    /**
     * Splits a dotted id into lookup tokens. A segment equal to the one before it is joined with
     * the following segment rather than standing alone. Examples: "a.b.c" gives [a, b, c],
     * "a.a.b.c" gives [a, a.b, c], and "a.a.b" gives [a, a.b].
     */
    private static List<String> splitPath(String v) {
        List<String> list = new ArrayList<>();
        int index, currIndex = 0, nextIndex = v.indexOf('.');
        String currVal, prevVal = "";

        if (nextIndex != -1) {
            while (nextIndex != -1) {
                currVal = v.substring(currIndex, nextIndex);
                if (currVal.compareTo(prevVal) == 0) {
                    index = currIndex + currVal.length() + 1;
                    // When no dot follows the repeated segment's successor, the loop stops, and
                    // the remainder, repeated segment included, becomes the last token.
                    if (v.indexOf('.', index) == -1) break;
                    currVal = v.substring(currIndex, v.indexOf('.', index));
                }
                currIndex += currVal.length() + 1;
                nextIndex = v.indexOf('.', currIndex);
                list.add(currVal);
                prevVal = currVal;
            }
            // The text after the last consumed dot is always the final token, so an id without a
            // dot gives a one-element list.
            v = v.substring(currIndex);
        }
        list.add(v);
        return list;
    }

    /**
     * Records that the dependency keyed by simpleId listens to a wildcard reference. refId must
     * end with "*", which is cut off along with an optional leading "/": "/fa.chap*" becomes key
     * "fa.chap" with parentId "fa" and simpleId "chap". A key without a dot leaves both null, and
     * getDynamicDependencies treats such an entry as a plain prefix match. Each dependency that
     * registers on the same key is added to that one entry.
     */
    private void registerDynamic(String refId, String simpleId) {
        DynamicEntry entry;
        short offset = refId.startsWith("/") ? (short) 1 : 0;
        String refId1 = refId.substring(offset, refId.length() - 1);
        entry = dynamicEntries.get(refId1);
        if (entry == null) {
            entry = new DynamicEntry();
            dynamicEntries.put(refId1, entry);
            int lastPos = refId1.lastIndexOf('.');
            if (lastPos != -1) {
                // refId1 ne contient plus le '/' initial
                entry.parentId = refId1.substring(0, lastPos);
                entry.simpleId = refId1.substring(lastPos + 1);
            }
            // These notices are written even when debugEnabled is false.
            CrashLogger.getInstance().logNotice(tag, String.format("Add Dynamic entry %1$s %2$s", entry.parentId, entry.simpleId));
        }
        entry.addId(simpleId);
        CrashLogger.getInstance().logNotice(tag, String.format("Dynamic entry register %1$s", simpleId));
    }

    /**
     * Retourner le Binding associé à l'id
     *
     * @return null si non trouvé
     */
    private Dependency findDependency(String id) {
        // Plain lookup in the map shared by the whole tree; the key is not lowercased.
        Dependency dep = this.dependencies.get(id);
        if (dep != null) {
            return dep;
        }
        return null;
    }

    /***
     * Retourner le {@link BaseField} associé à l'id
     * @return null si non trouvé
     */
    private BaseField findBaseField(String id, boolean fullScan) {
        if (debugEnabled)
            CrashLogger.getInstance().logNotice(tag, String.format("getBaseField %1$s", id));
        FieldScope scope = this, scopeFound;

        // With fullScan, a dotted id is resolved token by token from splitPath. Each token is
        // looked up without full scan, and the next token is searched in the scope of the found
        // field's form context. Example: for "fa.chap.eq1", "fa" is found here, "chap" in the
        // scope of fa's form context, and "eq1" in the scope of chap's. A missing token ends the
        // walk with null.
        int lastPos = fullScan ? id.lastIndexOf('.') : -1;
        if (lastPos != -1) {
            List<String> paths = splitPath(id);
            BaseField baseField = null;
            for (int index = 0; index < paths.size(); index++) {
                baseField = scope.findBaseField(paths.get(index), false);
                if (baseField == null) {
                    break;
                }
                scope = baseField.getFormContext().scope;
            }
            return baseField;
        }

        // Otherwise the id is tried on this scope and then on each ancestor in turn.
        while (true) {
            if (scope == null) {
                // Past the root, the lookup falls back to the last dot segment and climbs again
                // from this scope, so "chap.eq1" can still match a field registered as "eq1" here
                // or in an ancestor.
                lastPos = id.lastIndexOf('.');
                String key = lastPos != -1 ? id.substring(lastPos + 1) : id;
                scope = this;
                scopeFound = null;
                while (scope != null) {
                    if (scope.baseFields.containsKey(key)) {
                        scopeFound = scope;
                        break;
                    }
                    scope = scope.getParent();
                }
                if (scopeFound != null) {
                    return scopeFound.baseFields.get(key);
                }
                if (debugEnabled) {
                    LoggerRegistry.getLogger().logInfo(tag, String.format("scoop getBaseFieldFromId not contains %1$s", id));
                    for (String value : this.baseFields.keySet()) {
                        LoggerRegistry.getLogger().logNotice(tag, String.format("contains %1$s", value));
                    }
                }

                return null;
            }
            if (scope.baseFields.containsKey(id)) {
                return scope.baseFields.get(id);
            }

            // uniquement sur this
            if (scope == this) {
                // Order is own fields, then all descendants, then ancestors, so a descendant's
                // field shadows an ancestor's field with the same key.
                BaseField baseField = scope.findInChildren(id);
                if (baseField != null) {
                    return baseField;
                }
            }
            scope = scope.getParent();
        }
    }

    /**
     * Recuperer le champ correspondant a l'id recu si la clé debute par celui ci
     */
    private List<BaseField> getDynamicDependencies(String idNotifier, String notifyerPath) {

        // Matches a changed field against every wildcard entry and returns the fields of the
        // dependencies registered on matching entries, or null when nothing matched. idNotifier is
        // the field's simple id and notifyerPath its dotted path.
        String remaindPath;
        List<BaseField> baseFields = null;
        if (this.dynamicEntries != null && this.dynamicEntries.size() > 0) {
            if (debugEnabled)
                CrashLogger.getInstance().logNotice(tag, String.format("getDynamicDependencies idNotifier=%1$s", idNotifier));
            int index;
            index = notifyerPath != null ? notifyerPath.lastIndexOf('.') : -1;
            // Parent path of the notifier, with its last segment dropped: "fa.chap.eq1" gives
            // "fa.chap". A path without a dot gives "", so only entries without a parentId can
            // match it.
            remaindPath = index == -1 ? "" : removeRepeatedSegments(notifyerPath);
            for (Map.Entry<String, DynamicEntry> entry : this.dynamicEntries.entrySet()) {
                String parentId = entry.getValue().parentId;
                String simpleId = entry.getValue().simpleId;

                if (debugEnabled)
                    CrashLogger.getInstance().logNotice(tag, String.format("getDynamicDependencies parentId=%1$s simpleId=%2$s", parentId, simpleId));
                // An entry without a parent matches when the notifier id starts with the key,
                // ignoring case; key "eq" matches a changed "eq12".
                if (parentId == null) {
                    if (StringHelper.startsWithIgnoreCase(idNotifier, entry.getKey())) {
                        if (baseFields == null) {
                            baseFields = new ArrayList<>();
                        }
                        for (String id : entry.getValue().getIds()) {
                            // Each registered id is a dependency key, resolved from this scope
                            // with a full-scan lookup.
                            baseFields.add(getBaseField(id));
                        }
                    }
                } else if (remaindPath.endsWith(parentId)) {
                    if (StringHelper.startsWithIgnoreCase(idNotifier, simpleId)) {
                        if (baseFields == null) {
                            baseFields = new ArrayList<>();
                        }
                        for (String id : entry.getValue().getIds()) {
                            baseFields.add(getBaseField(id));
                        }
                    }
                }
            }
        }
        return baseFields;
    }

    /**
     * Returns the dotted prefix of a path with its last segment dropped: "a.b.c" gives "a.b". An
     * empty, null or dot-free path gives "".
     */
    public static String removeRepeatedSegments(String source) {
        if (TextUtils.isEmpty(source)) return "";
        int index, currIndex = 0, nextIndex = source.indexOf('.');
        if (nextIndex == -1) return "";
        String currVal, prevVal = "";
        StringBuilder resultPath = new StringBuilder();

        while (nextIndex != -1) {
            currVal = source.substring(currIndex, nextIndex);
            if (currVal.compareTo(prevVal) == 0) {
                index = currIndex + currVal.length() + 1;
                nextIndex = source.indexOf('.', index);
                if (nextIndex == -1) break;
                prevVal = source.substring(currIndex, nextIndex);
            } else {
                if (resultPath.length() > 0) {
                    resultPath.append('.');
                }
                resultPath.append(currVal);
                prevVal = currVal;
            }
            currIndex += prevVal.length() + 1;
            nextIndex = source.indexOf('.', currIndex);
        }
        return resultPath.toString();
    }

    /**
     * Rebuilds a dotted path segment by segment; "a.b.c" comes back as "a.b.c". A dot-free path is
     * returned unchanged, and an empty or null one gives "".
     */
    public static String normalizePath(String source) {
        if (TextUtils.isEmpty(source)) return "";
        int currIndex = 0, nextIndex = source.indexOf('.');
        if (nextIndex == -1) return source;
        String currVal, prevVal = "";
        StringBuilder resultPath = new StringBuilder();

        while (nextIndex != -1) {
            currVal = source.substring(currIndex, nextIndex);
            if (currVal.compareTo(prevVal) == 0) {

                nextIndex = source.indexOf('.', currIndex + currVal.length() + 1);
                if (nextIndex != -1) {
                    prevVal = source.substring(currIndex, nextIndex);
                } else {
                    currIndex += currVal.length() + 1;
                    prevVal = currVal;
                }
            } else {
                if (resultPath.length() > 0) {
                    resultPath.append('.');
                }
                resultPath.append(currVal);
                prevVal = currVal;
            }
            currIndex += prevVal.length() + 1;
            nextIndex = source.indexOf('.', currIndex);
        }

        // The loop ends at the last dot, so the trailing segment is appended here.
        if (currIndex < source.length()) {
            currVal = source.substring(currIndex);
            if (resultPath.length() > 0) {
                resultPath.append('.');
            }
            resultPath.append(currVal);
        }
        return resultPath.toString();
    }

    /**
     * Recherche dans les enfants directs
     *
     * @return null si non trouvé
     */
    private BaseField findInChildren(String id) {
        // Depth-first search over all descendants in child order. Each child's own fields are
        // checked before its subtree, and the first hit wins.
        if (this.children != null) {
            for (FieldScope scope : this.children) {
                if (scope.baseFields.containsKey(id)) {
                    return scope.baseFields.get(id);
                } else {
                    BaseField baseField1 = scope.findInChildren(id);
                    if (baseField1 != null) {
                        return baseField1;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Recherche dans les baseFields du scope tous les champs qui possedent l'id demande
     *
     * @param id        fa.chap.eq1, chap.eq1, eq1
     * @param scopePath null pour rechercher dans tous les scopes
     * @param found     ajout du baseField present dans this.baseFields
     */
    private void collectBaseFields(String id, String scopePath, List<BaseField> found) {
        // A null scopePath collects from every scope of the subtree. Otherwise a scope contributes
        // only when its normalized path equals scopePath or ends with "." plus scopePath, ignoring
        // case; the root's null path never matches.
        boolean searchChildren = scopePath == null;
        if (!searchChildren && this.normalizedPath != null) {
            int i = this.normalizedPath.length();
            // Example: scopePath "fa.chap" matches "fa.chap" and "x.fa.chap" but not "xfa.chap".
            if ((i > scopePath.length() && StringHelper.endsWithIgnoreCase(this.normalizedPath, '.'
                    + scopePath)) ||
                    (i == scopePath.length() && this.normalizedPath.equalsIgnoreCase(scopePath))) {
                searchChildren = true;
            }
        }
        if (searchChildren) {
            for (Map.Entry<String, BaseField> entry : this.baseFields.entrySet()) {
                BaseField baseField = entry.getValue();
                // Keys are matched by prefix, ignoring case, so id "eq" collects "eq1" and "eq2".
                if (StringHelper.startsWithIgnoreCase(entry.getKey(), id)) {
                    found.add(baseField);
                    if (debugEnabled)
                        CrashLogger.getInstance().logVerbose(tag, String.format("getBaseFieldsFromId %1$s found %2$s", id, entry.getKey()));
                }
            }
        }
        // Children are visited even when this scope did not match, because a deeper scope still
        // may.
        if (this.children != null && this.children.size() > 0) {
            if (debugEnabled)
                CrashLogger.getInstance().logVerbose(tag, String.format("getBaseFieldsFromId %1$s Recherche dans les enfants de %2$s", id, path));
            for (FieldScope child : this.children) {
                child.collectBaseFields(id, scopePath, found);
            }
        }
    }


    /**
     * Parcourir les {@link BaseField} du scope<br/>
     * Si un d'entre eux possede une reference de donnees, sa {@link Dependency}<br/>
     * est rétablie à partir de ses identifiants
     */
    private void resolveDependencies() {
        // For each field carrying reference data, the field's binding is replaced in turn by the
        // shared dependency stored under each of its ids. The last id therefore decides the final
        // binding, and a failed lookup passes null to setBinding.
        if (this.resolved) return;
        this.resolved = true;
        for (Map.Entry<String, BaseField> entry : this.baseFields.entrySet()) {
            BaseField field = entry.getValue();
            Reference ref = field.getReferenceData();
            if (ref != null) {
                // The id list comes from the binding held when the loop starts, so replacing the
                // binding does not change which ids are visited.
                for (String id : field.getBinding().getIds()) {
                    Dependency binding = this.dependencies.get(id);
                    field.setBinding(binding);
                }
            }
        }
        // Children resolve afterwards; each child's own flag prevents a second pass.
        for (FieldScope scope : this.children) {
            scope.resolveDependencies();
        }
    }

    /**
     * Ajouter le {@link BaseField} au Scope englobant.<br/>
     *
     * @return la clé du {@link BaseField}
     */
    public String addBaseField(String id, BaseField baseField) {

        // A null id or field registers nothing and returns null. Keys are lowercased, and the
        // first field under a key is kept; a later one is ignored, but its qualified key is still
        // returned. Example: "Eq1" in scope "fa" is stored as "eq1" and returns "fa.eq1"; in the
        // root it returns "eq1".
        if (id == null || baseField == null) {
            return null;
        }

        // on tous en minuscule, car cela ne fait pas de différence dans lles références.
        String lid = id.toLowerCase(Locale.ROOT);
        if (!this.baseFields.containsKey(lid)) {
            if (debugEnabled)
                LoggerRegistry.getLogger().logNotice(tag, String.format("addBaseFieldToScop %1$s in %2$s", lid, path));
            this.baseFields.put(lid, baseField);
        }
        return path == null ? lid : path + '.' + lid;
    }

    /**
     * Creer un scope enfant de celui-ci
     */
    public FieldScope createChild(String fromName, boolean activate) {
        // The name becomes the child's path; the child joins this scope's children and shares its
        // maps and listener.
        return new FieldScope(this, fromName, activate);
    }

    /**
     * Recuperer le Binding associé à l'id<br/>
     * Si le binding pour l'id demande n'existe pas, il est créé
     *
     * @return le {@link Dependency} recherche ou cree si necessaire
     */
    public Dependency createDependency(final BaseField baseField, String id) {

        // on verifie dans le scope courant si la reference existe deja
        Dependency dep = findDependency(id);
        if (dep != null) {
            if (debugEnabled)
                LoggerRegistry.getLogger().logNotice(tag, String.format("createDependency already found %1$s", id));
            return dep;
        }
        // The id keys the map shared by the whole tree and is not lowercased. baseField is used
        // only for a new entry, and an existing dependency keeps its original field and scope.
        dep = new Dependency(this, id, baseField);
        this.dependencies.put(id, dep);
        if (debugEnabled)
            LoggerRegistry.getLogger().logNotice(tag, String.format("createDependency newFor %1$s %2$d", id, this.dependencies.size()));
        return dep;

    }

    /**
     * Lowercases the id to match addBaseField keys, then does a full-scan lookup so dotted ids are
     * walked segment by segment.
     */
    public BaseField getBaseField(String id) {
        if (id == null) {
            return null;
        }
        // on tous en minuscule, car cela ne fait pas de différence dans les références.
        String lid = id.toLowerCase(Locale.ROOT);
        return findBaseField(lid, true);
    }

    /**
     * Recherche l'ensemble des champs correspondant à l'identifiant<br/>
     */
    public List<BaseField> getBaseFieldsFromId(String id) {

        List<BaseField> found = new ArrayList<>();
        String scopePath = null;
        int lastPos;

        if (debugEnabled)
            CrashLogger.getInstance().logVerbose(tag, String.format("getBaseFieldsFromId %1$s depuis %2$s", id, path));

        // A reference such as "/fa.chap.eq*" loses its trailing "*" and its leading "/", then
        // splits at the last dot into scopePath "fa.chap" and prefix "eq". A dot-free id searches
        // every scope of the subtree.
        if (id.endsWith("*")) {
            id = id.substring(0, id.length() - 1);
        }

        if (id.startsWith("/")) {
            id = id.substring(1);
        }
        lastPos = id.lastIndexOf('.');
        if (lastPos != -1) {
            scopePath = id.substring(0, lastPos);
            id = id.substring(lastPos + 1);
        }
        collectBaseFields(id, scopePath, found);
        if (debugEnabled)
            CrashLogger.getInstance().logVerbose(tag, String.format("getBaseFieldsFromId %1$s Count found %2$d", id, found.size()));
        return found;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Each pair is (field key, full path), as returned by detachScope. Each pair is matched
     * against the wildcard entries as if that field had changed, and all matches are concatenated
     * without deduplication.
     */
    public List<BaseField> getDynamicDependenciesFor(List<AbstractMap.SimpleImmutableEntry<String, String>> removedIds) {
        List<BaseField> found = new ArrayList<>();
        List<BaseField> dynDeps;
        for (AbstractMap.SimpleImmutableEntry<String, String> entry : removedIds) {
            dynDeps = getDynamicDependencies(entry.getKey(), entry.getValue());
            if (dynDeps != null && dynDeps.size() > 0) {
                found.addAll(dynDeps);
            }
        }
        return found;
    }

    public int getBaseFieldCount() {
        return this.baseFields.size();
    }

    public FormContext getChildFormContext(int index) {

        // The dependency is looked up under the child's raw path. A context comes back only when a
        // dependency was created with the same key as the name given to createChild and still
        // holds its field; an out-of-range index gives null.
        if (index >= 0 && index < this.children.size()) {
            FieldScope fsChild = this.children.get(index);
            if (fsChild == null) return null;
            String path = fsChild.path;
            if (TextUtils.isEmpty(path)) return null;

            Dependency binding = this.dependencies.get(path);
            if (binding != null && binding.field != null) {
                return binding.field.getFormContext();
            }
        }
        return null;
    }

    public FieldScope getParent() {
        return parent;
    }

    public boolean hasDependencies() {
        // Checks the shared map, so every scope of a tree gives the same answer.
        return (this.dynamicEntries != null && !this.dependencies.isEmpty());
    }

    /**
     * Notifier le changement de valeur d'une donnée
     */
    public void notifyValueChanged(BaseField baseField) {

        // Collects the changed field's direct dependents, from its binding's dependsOn list, plus
        // its wildcard dependents. The listener is then called once per entry with the field's
        // binding, which may be null.
        if (baseField == null) return;

        String id = baseField.getDefinition().id;
        Dependency binding = baseField.getBinding();
        List<BaseField> affected = new ArrayList<>();

        if (binding != null && binding.getDependsOn() != null) {
            affected.addAll(binding.getDependsOn());
        }
        // Wildcard matching uses the definition id and the binding path, or the field's full id
        // when it has no binding.
        List<BaseField> dynamic = getDynamicDependencies(id, binding == null ? baseField.getFullId() : binding.path);
        if (dynamic != null && dynamic.size() > 0) {
            affected.addAll(dynamic);
        }

        // The count is fixed before the loop. The listener may re-enter notifyValueChanged, which
        // is why the debug depth is raised around the loop.
        int count = affected.size();
        if (count > 0) {

            if (debugEnabled) {
                depth++;
                LoggerRegistry.getLogger().logNotice(tag, String.format("%1$s NotifyValueChanged %2$s : size=%3$d", indentBars.substring(0, depth), id, count));
            }
            for (int index = 0; index < count; index++) {
                BaseField dependent = affected.get(index);
                if (debugEnabled)
                    LoggerRegistry.getLogger().logNotice(tag, String.format("%1$s propagate callBack %2$s vers %3$s", indentBars.substring(0, depth), binding != null ? binding.path : baseField.getFullId(), dependent.getFullId()));
                // A field listed both directly and through a wildcard is notified twice, since the
                // list is not deduplicated.
                listener.notifyDependValueChanged(binding, dependent.getDefinition().id, dependent);
            }
            if (debugEnabled) {
                LoggerRegistry.getLogger().logNotice(tag, String.format("%1$s NotifyValueChanged %2$s end", indentBars.substring(0, depth), id));
                depth--;
            }
        }
    }

    /**
     * Creer les liaison entre les dependances du scope et les BaseFields
     */
    public void prepareRules(FormManager formManager, FieldScope rootScope) {
        Dependency current;
        // With a rootScope that has a path, only dependencies whose owning scope path starts with
        // that path are linked. A null rootScope or path links every dependency in the shared map.
        String path = rootScope != null ? rootScope.path : null;
        for (Map.Entry<String, Dependency> entry : this.dependencies.entrySet()) {
            String path1 = entry.getKey();
            current = entry.getValue();
            if (path != null && (current.scope.path == null || !current.scope.path.startsWith(path)))
                continue; /* le chemin du scope de la dependance ne commence pas par le sous chemin demande */

            // positionner quels sont les conditions qui dependent de celui ci
            List<String> paths = current.getIds();
            if (paths != null && paths.size() > 0) {
                int pos = 0, max = paths.size();
                for (; pos < max; pos++) {
                    String str = paths.get(pos);
                    // An id ending in "*" registers this dependency's key on a wildcard entry
                    // instead of linking a single field.
                    if (str.endsWith("*")) {
                        // cette dependance est de type dynamique, pas d'id precis
                        registerDynamic(str, path1);
                    } else {

                        // retrouver les champs correspondants au dependsOn du champ courant
                        BaseField baseField = getBaseField(str);
                        if (baseField != null) {
                            // The source field is resolved from this scope with a full-scan
                            // lookup. Its dependency gains current.field in dependsOn, so a later
                            // change of the source notifies the dependent field.
                            Dependency affectedBinding = baseField.getBinding();
                            if (affectedBinding != null) {
                                // la dependance est inscrite dans la source, c'est a dire le champ affecte par la current dependance
                                if (affectedBinding.addDependsOn(current.field)) {
                                    if (debugEnabled)
                                        CrashLogger.getInstance().logNotice(tag, String.format("prepareRootDependencyRules add %1$s comme dépendant de %2$s", current.path, str));
                                }

                                // verifier que l'id est bien celui de la dependance
                                Reference ref = current.field.getReferenceData();
                                // A reference written with another id is rewritten to the source
                                // dependency's path, and the same path replaces the entry in this
                                // dependency's own id list, which getIds returns directly. Later
                                // lookups and detachScope then use the full path. Example:
                                // reference "eq1" with source path "fa.eq1" becomes "fa.eq1".
                                if (ref != null && !affectedBinding.path.equalsIgnoreCase(ref.getReferenceId())) {
                                    ref.setReferenceId(affectedBinding.path);
                                    paths.set(pos, affectedBinding.path);
                                }
                                // Visibility rules and computed fields get the same rename, from
                                // the source's definition id to its dependency path.
                                VisibilityRule visibility = current.field.getVisibility();
                                if (visibility != null) {
                                    String simpleId = affectedBinding.field.getDefinition() != null ? affectedBinding.field.getDefinition().id : null;
                                    if (simpleId != null) {
                                        visibility.renameReference(simpleId, affectedBinding.path);
                                        paths.set(pos, affectedBinding.path);
                                    }
                                }
                                if (current.field instanceof ComputeField) {
                                    String simpleId = affectedBinding.field.getDefinition() != null ? affectedBinding.field.getDefinition().id : null;
                                    ((ComputeField) current.field).updateReference(simpleId, affectedBinding.path);
                                    paths.set(pos, affectedBinding.path);
                                }

                            } else {
                                CrashLogger.getInstance().logInfo(tag, String.format("prepareRootDependencyRules impossible de trouver un Dependency pour %1$s", str));
                            }
                        } else {
                            // An unresolved id is logged at info level and skipped, and linking
                            // goes on with the next id.
                            CrashLogger.getInstance().logInfo(tag, String.format("prepareRootDependencyRules impossible de trouver un BaseField pour %1$s dans le formulaire %2$s", str, formManager.getForm().name));
                        }

                    }
                }
            }
        }
    }

    /**
     * Creer les liaison entre les dependances du scope et les BaseFields
     */
    public void prepareRootDependencyRules(FormManager formManager) {

        // Linking resolves ids through getBaseField, so fields registered after this call are not
        // linked. On a child scope the method logs and returns without linking.
        if (this.dependencies == null) {
            return;
        }
        if (this.parent != null) {
            CrashLogger.getInstance().logInfo(tag, "prepareRootDependencyRules doit etre appelée sur l'instance root des scopes");
            return;
        }
        if (debugEnabled) {
            CrashLogger.getInstance().logNotice(tag, "prepareRootDependencyRules DEBUT");
        }
        // Passing null turns off the scope-path filter, so every dependency in the tree is linked.
        prepareRules(formManager, null);
        if (debugEnabled) {
            CrashLogger.getInstance().logNotice(tag, "prepareRootDependencyRules FIN");
        }
    }

    /**
     * Supprimer la reference au scope et nettoyer les champs du scope de la map globale
     */
    public List<AbstractMap.SimpleImmutableEntry<String, String>> detachScope() {

        // Collects one (key, full path) pair per removed field, children first, for use with
        // getDynamicDependenciesFor.
        List<AbstractMap.SimpleImmutableEntry<String, String>> allBaseFields = new ArrayList<>();

        if (this.children != null && this.children.size() > 0) {
            // Iterates over a copy because each child's detachScope removes the child from
            // this.children; iterating the live list would throw ConcurrentModificationException.
            Object[] scopes = this.children.toArray();
            for (Object item : scopes) {
                List<AbstractMap.SimpleImmutableEntry<String, String>> childFields = ((FieldScope) item).detachScope();
                if (childFields != null && childFields.size() > 0) {
                    allBaseFields.addAll(childFields);
                }
            }
        }
        for (Map.Entry<String, BaseField> entry : this.baseFields.entrySet()) {
            BaseField field = entry.getValue();
            // The full path uses the normalized scope path: key "eq1" in scope "fa.chap" gives
            // "fa.chap.eq1". Without a normalized path the bare key is used.
            String fullPath = this.normalizedPath == null ? entry.getKey() : this.normalizedPath + '.' + entry.getKey();
            allBaseFields.add(new AbstractMap.SimpleImmutableEntry<>(entry.getKey(), fullPath));
            Dependency binding = field.getBinding();
            if (binding == null) continue;
            // The field's dependency leaves the shared map. The field is then removed from the
            // dependsOn list of each source named in its ids; the sources are looked up while this
            // scope's own fields are still registered.
            this.dependencies.remove(binding.path);
            List<String> list = binding.getIds();  /* binding.dependsOn pas forcement disponible */
            if (list != null) {
                for (String id : list) {
                    BaseField baseField1 = getBaseField(id);
                    if (baseField1 != null) {
                        Dependency targetBinding = baseField1.getBinding();
                        if (targetBinding != null) {
                            targetBinding.removeDependsOn(field);
                        }
                    }
                }
            }
        }
        // Fields are dropped only after that unlinking. The dependency keyed by this scope's path
        // goes too, and the scope leaves its parent's children, which requires the scope to have a
        // parent.
        this.baseFields.clear();
        this.dependencies.remove(this.path);
        this.parent.children.remove(this);
        return allBaseFields;
    }

    public void removeId(String id) {
        if (debugEnabled)
            LoggerRegistry.getLogger().logNotice(tag, String.format("removeId %1$s", id));
        if (id == null) return;
        // Removes the lowercased key from this scope's fields and from the shared dependency map;
        // a dependency stored under a mixed-case key is not matched.
        String lid = id.toLowerCase(Locale.ROOT);
        this.baseFields.remove(lid);
        this.dependencies.remove(lid);
    }

    public void setActive(boolean state) {
        // Applies the state to the whole subtree. A scope going from active to inactive then
        // resolves its dependencies, which also recurses into its children, each of which resolves
        // at most once.
        boolean old = this.active;
        this.active = state;
        for (FieldScope scope : this.children) {
            scope.setActive(state);
        }
        if (old && !this.active) {
            resolveDependencies();
        }
    }
}
