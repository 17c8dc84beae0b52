/*
 * Builds a tree of form field objects from field descriptors and connects each field to a form
 * scope, its stored values, its on-screen view and the hosting activity. createFields turns a
 * descriptor list into fields, recursing into container types and handing saved child data down by
 * id. Each constructor calls initialize, which registers the field in its parent's or the form's
 * scope, creates its Dependency and parses its visibility rule and reference. Values live in a
 * FieldValueHolder: loadData seeds it from descriptor sources, and attachView adds the view before
 * pushing the current value into it. setEventHandler drives refreshView, which recomputes
 * visibility, while refresh2 pushes a value change to the scope, the form controller and the host.
 */
package app.form.field;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.c2s.formlib.core.FormContext;
import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.VisibilityRule;
import com.c2s.formlib.core.view.FormFieldItem;
import com.c2s.formlib.data.AutoCompleteSearchResult;
import com.c2s.formlib.data.CacheFieldData;
import com.c2s.formlib.model.IActivityItemManagerDispatchResult;
import com.c2s.formlib.model.items.Choice;
import com.c2s.formlib.model.items.ChoiceList;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.c2s.formlib.model.itemsdata.ChoiceFieldData;
import com.c2s.formlib.model.itemsdata.ChoiceListFieldData;
import com.c2s.formlib.model.itemsdata.ContainerFieldData;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.itemsdata.StringFieldData;
import com.c2s.formlib.model.services.EventArgs;
import com.c2s.formlib.model.services.HostFormServiceRequest;
import com.c2s.formlib.model.services.IBaseFieldService;
import com.c2s.formlib.model.services.IHostBaseManager;
import com.c2s.formlib.model.services.IHostBasefieldService;
import com.c2s.formlib.model.services.IHostFormService;
import com.c2s.formlib.model.services.ValueChangedEventArgs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.BaseApplication;
import debug.DebugFlags;
import app.filepicker.FilePickUtils;
import action.dialog.FormFragment;
import app.crashlog.CrashLogger;
import app.crashlog.LogSink;
import app.crashlog.LoggerRegistry;
import app.callbacks.MessageListener;
import app.reference.Reference;
import app.reference.ReferenceParser;
import app.reference.ReferenceType;
import app.resources3.StringRes;
import util.StringHelper;
import melvonia.Dependency;
import melvonia.EventGate;
import melvonia.FieldScope;

/**
 * Subclasses must supply getFieldData; the hooks getCurrentValue, getReferencedValue,
 * setValueFromReference and loadFieldData only log under DebugFlags and return null or do nothing
 * here, so a subclass takes part in references and view loading only by overriding them.
 */
public abstract class BaseField extends FormUnit implements IBaseFieldService, MessageListener, IHostBasefieldService {
    /**
     * Dependency created by initialize in the scope that holds this field; the reference id is
     * added to it, registerDataSource reads its path, and release clears it and sets it to null.
     */
    protected Dependency binding;
    /**
     * getFormContext falls back to the parent's context and then to the form manager's when this
     * is null; a child's initialize sets it on its parent container.
     */
    protected FormContext formContext; //subscope normalement null sauf quand container
    /**
     * Null until a subclass creates it, and set back to null by detachView and release, so methods
     * that read it first check attached or test for null.
     */
    protected FormFieldItem view;
    protected boolean attached = false;
    /**
     * Created only for non-container fields by createUpdater; it starts suspended for fields with
     * a parent and is resumed on each refreshView that gets past the guard.
     */
    protected EventGate updater;
    /**
     * Guard read by isRefreshable: while true, unforced refreshView calls return at once.
     */
    protected boolean refreshing;
    /**
     * Holds the current and previous FieldData; loadData seeds it, setValues and applyFieldData
     * update it, and detached reads use it in place of the view.
     */
    protected FieldValueHolder valueHolder;
    /**
     * Map of values carried by the selected choice or choices, built by loadReferencedValues and
     * read by getReferencedValues and registerDataSource.
     */
    protected DataSourceValue referencedValues;
    protected ContainerField parent;
    /**
     * Once a forced applyVisibility call sets it, it stays true, and later unforced calls can no
     * longer change visibleFlag.
     */
    private boolean forcedVisible = false; // permet de protéger certains champs de la visibilité conditionnelle
    private boolean readOnly = false;
    /**
     * validate returns the cached result when validated is true; markValidated resets both flags
     * to false.
     */
    private boolean validated = false;
    private boolean valid = true;
    private Reference reference;
    private String title;
    private String subtitle;
    private VisibilityRule visibility;
    /**
     * Reentrancy guard for refresh2, true only while it walks the ancestor chain.
     */
    private boolean resolving;
    /**
     * Only filled from a parcel; initialize uses it to look the parent control up again with
     * findControl.
     */
    private String parentFullId;

    /**
     * This field's own visibility; isEnabledInHierarchy requires it to be true on the field and on
     * every ancestor.
     */
    private boolean visibleFlag;

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to one side needs the
     * same change to the other. The parent is restored only as its full id, and view, binding and
     * the visibility rule are not read here.
     */
    public BaseField(Parcel in) {
        super(in);
        refreshing = in.readByte() != 0;
        visibleFlag = in.readByte() != 0;
        forcedVisible = in.readByte() != 0;
        valid = in.readByte() != 0;
        validated = in.readByte() != 0;
        resolving = in.readByte() != 0;
        attached = in.readByte() != 0;

        valueHolder = in.readParcelable(FieldValueHolder.class.getClassLoader());
        referencedValues = in.readParcelable(DataSourceValue.class.getClassLoader());

        parentFullId = in.readString();
    }

    /**
     * Sets the parent, an empty value holder and visibleFlag before initialize runs, because
     * initialize reads the parent to choose the scope; no updater is created here, so
     * createUpdater is a separate call.
     */
    public BaseField(FieldDesc fieldDesc, FormManager formManager, ContainerField parent) {
        super(fieldDesc, formManager);

        this.parent = parent;
        valueHolder = new FieldValueHolder();

        visibleFlag = true;

        initialize(formManager, false);
    }


    /**
     * Sends the host request 101 carrying uri; a cancelled request returns null, a non-null result
     * replaces uri, and a null service or null result gives back the uri passed in.
     */
    public static Uri getUriFromHost(IHostFormService hostFormService, Uri uri) {
        if (hostFormService != null) {
            HostFormServiceRequest r = new HostFormServiceRequest(101, uri);
            Object result = hostFormService.callService(r);

            if (r.isCanceled()) {
                return null;
            }

            if (result != null) {
                uri = (Uri) result;
            }
        }

        return uri;
    }


    /**
     * Runs the controller of the field's context first, then, unless FormManager.SuspendEvent is
     * set, sends event 204 through onEvent so the host manager receives the change.
     */
    private void notifyValueChanged() {
        FormContext topContext = getFormContext();
        topContext.callController(this);

        //Notifier le host
        if (!FormManager.SuspendEvent) {
            ValueChangedEventArgs args = new ValueChangedEventArgs();
            args.setBaseField(BaseField.this);
            onEvent(204, args);
        }
    }

    /**
     * valueName selects how a Choice is rendered: a Choice with valueName "label" gives
     * toDisplayString("label"), while any other value, or a null name, uses toString.
     */
    private String toDisplayText(Object value, String valueName) {
        if (value == null) {
            return null;
        }

        if (valueName != null && value instanceof Choice) {
            return ((Choice) value).toDisplayString(valueName);
        }

        return value.toString();
    }

    /**
     * Creates fields with no parent, topLevel false and no saved data or flat list, so no field
     * loads its data during creation.
     */
    public static List<FormUnit> createFieldList(List<FieldDesc> itemDescs, FormManager formManager) {
        return createFields(itemDescs, formManager, null, false, null, null);
    }

    /**
     * Recurses up the parent chain and calls getVisible on each ancestor's view, stopping at the
     * root; every ancestor needs a view for this to run.
     */
    private void refreshAncestors(BaseField field) {
        BaseField parentField = field.getParent();
        if (parentField != null) {
            parentField.view.getVisible();

            refreshAncestors(parentField);
        }
    }

    /**
     * itemList is the descriptor list, parent the container the new fields belong to, topLevel
     * decides whether leaf fields load data on creation, containerFieldData holds saved values for
     * the children, and fields, when not null, collects every created leaf and container. Only the
     * fields created at this level are returned; children of containers appear only in fields. A
     * null itemList gives an empty list.
     */
    public static List<FormUnit> createFields(List<FieldDesc> itemList, FormManager displayManager, ContainerField parent, boolean topLevel, FieldData containerFieldData, List<FormUnit> fields) {
        //Création de la nomenclature
        List<FormUnit> result = new ArrayList<>();
        List<FormUnit> taskResult = new ArrayList<>();

        if (itemList == null) {
            return result;
        }

        FieldData fieldData;
        Map<String, FieldData> fieldDataMap = new HashMap<>();

        //Init des valeurs de type container ( repeatable groupe )
        if (containerFieldData instanceof ContainerFieldData) {
            ContainerFieldData containerData = (ContainerFieldData) containerFieldData;
            if (containerData.Value != null)
                for (FieldData child : containerData.Value) {
                    fieldDataMap.put(child.Id, child);
                }
        }

        for (FieldDesc item : itemList) {
            //findById fieldData
            fieldData = fieldDataMap.get(item.id);
            // Saved data is injected only when the descriptor has none yet, so the first injection
            // wins; its Id is set to the descriptor id so later lookups by id match.
            if (fieldData != null && item.fieldDataInjected == null) {
                item.fieldDataInjected = fieldData;
                fieldData.Id = item.id;
            }

            FormUnit field = null;
            ContainerField containerField;
            ItemType type = item.getFieldType();

            // Container types add themselves to both lists and then recurse with themselves as
            // parent, passing the data matched for their own descriptor down to their children;
            // leaf types only set field and are handled after the switch.
            switch (type) {
                case Step:
                    containerField = new WorkflowItem(item, displayManager, parent, topLevel);
                    result.add(containerField);

                    if (fields != null) {
                        fields.add(containerField);
                    }

                    //On passe le parent au fils
                    createFields(containerField.getContainerDesc().items, displayManager, containerField, false, fieldData, fields);
                    break;
                case Group:
                    containerField = new ViewFormField(item, displayManager, parent, topLevel);
                    result.add(containerField);

                    if (fields != null) {
                        fields.add(containerField);
                    }

                    //On passe le parent au fils
                    createFields(containerField.getContainerDesc().items, displayManager, containerField, topLevel, fieldData, fields);
                    break;
                case Dialog:
                    containerField = new GroupItem(item, displayManager, parent, topLevel);
                    result.add(containerField);

                    if (fields != null) {
                        fields.add(containerField);
                    }

                    //On passe le parent au fils
                    createFields(containerField.getContainerDesc().items, displayManager, containerField, true, fieldData, fields);
                    break;
                case Include:
                    containerField = new TextInputField(item, displayManager, parent, topLevel);
                    result.add(containerField);

                    if (fields != null) {
                        fields.add(containerField);
                    }

                    //On passe le parent au fils
                    createFields(containerField.getContainerDesc().items, displayManager, containerField, topLevel, fieldData, fields);
                    break;
                case Text:
                    field = new AutoCompleteFieldItem(item, displayManager, parent, topLevel);
                    result.add(field);

                    break;
                case Numeric:
                    field = new NumericField(item, displayManager, parent, topLevel);
                    result.add(field);
                    break;
                case Digits:
                    field = new IntegerFieldItem(item, displayManager, parent, topLevel);
                    result.add(field);
                    break;
                case Label:
                    field = new TextFieldItem(item, displayManager, parent, topLevel);
                    result.add(field);
                    break;
                case Action:
                    field = new ActionFormField(item, displayManager, parent, topLevel);
                    result.add(field);
                    break;
                case Combo:
                    field = new ComboField(item, displayManager, parent, topLevel);
                    result.add(field);
                    break;
                case CheckBoxList:
                    field = new ChoiceListField(item, displayManager, parent, topLevel);
                    result.add(field);
                    break;
                case RadioList:
                    field = new ChoiceField(item, displayManager, parent, topLevel);
                    result.add(field);
                    break;
                case DateTime:
                    field = new DateTimeItem(item, displayManager, parent, topLevel);
                    result.add(field);
                    break;
                case Time:
                    field = new TimeFieldUnit(item, displayManager, parent, topLevel);
                    result.add(field);
                    break;
                case Photo:
                    field = new PhotoField(item, displayManager, parent, topLevel);
                    result.add(field);

                    break;
                case Attachment:
                    field = new FilePickerItem(item, displayManager, parent, topLevel);
                    result.add(field);
                    break;
                case Plugin:
                    field = new PluginField(item, displayManager, parent, topLevel);
                    result.add(field);
                    break;
                case Separator:
                    field = new LabelField(item, displayManager, parent, topLevel);
                    result.add(field);
                    break;
                case Geolocation:
                    field = new GeolocationField(item, displayManager, parent, topLevel);
                    result.add(field);
                    break;
                case Address:
                    field = new AddressField(item, displayManager, parent, topLevel);
                    result.add(field);
                    break;
                case CodeReader:
                    field = new CodeReaderField(item, displayManager, parent, topLevel);
                    result.add(field);
                    break;
                case Alert:
                    field = new LocationField(item, displayManager, parent, topLevel);
                    result.add(field);
                    break;
                case CheckBox:
                    field = new BoolField(item, displayManager, parent, topLevel);
                    result.add(field);
                    break;
                case Compute:
                    field = new ComputeField(item, displayManager, parent, topLevel);
                    result.add(field);
                    break;
                case Draw:
                    field = new DrawFieldItem(item, displayManager, parent, topLevel);
                    result.add(field);
                    break;
                case Signature:
                    field = new SignatureField(item, displayManager, parent, topLevel);
                    result.add(field);
                    break;
                case Slider:
                    field = new RatingField(item, displayManager, parent, topLevel);
                    result.add(field);
                    break;
                case Counter:
                    field = new CounterField(item, displayManager, parent, topLevel);
                    result.add(field);
                    break;
                case HierarchicalList:
                    field = new HierarchicalListField(item, displayManager, parent, topLevel);
                    result.add(field);
                    break;
                case ReadOnlyValue:
                    field = new StringField(item, displayManager, parent, topLevel);
                    result.add(field);
                    break;
                case RepeatableGroup:
                    // A repeatable group is added to result but not to fields; at top level it
                    // seeds its holder and then loads its own current value into itself.
                    RepeatableGroupField rpField = new RepeatableGroupField(item, displayManager, parent, topLevel);
                    result.add(rpField);
                    if (topLevel) {
                        rpField.loadData();
                        rpField.loadFieldData(rpField.readValue2(), true);
                    }
                    break;
                case RfidReader:
                    field = new ScanField(item, displayManager, parent, topLevel);
                    result.add(field);
                    break;
                case Notification:
                    field = new NotificationField(item, displayManager, parent, topLevel);
                    result.add(field);
                    break;
                case TodoList:
                    field = new TodoListFieldUnit(item, displayManager, parent, topLevel);
                    result.add(field);
                    break;
                case FixedImage:
                    field = new FixedImageFieldUnit(item, displayManager, parent, topLevel);
                    result.add(field);
                    break;
                case FixedAttachment:
                    field = new FixedAttachmentFieldUnit(item, displayManager, parent, topLevel);
                    result.add(field);
                    break;
                case Unknown:
                    // No field is created for an unknown type; the event is logged and the loop
                    // goes on with the next descriptor.
                    LoggerRegistry.getLogger().logEvent("BaseField", "Unkown formtype", 0, 9500);
                    break;
            }

            // field stays null for container, repeatable-group and unknown types, so only leaf
            // fields reach this block.
            if (field != null) {

                if (fields != null) {
                    fields.add(field);
                }

                if (topLevel) {
                    field.loadData();
                }
            }
        }

        return result;
    }

    /**
     * Empty hook for subclasses that receive autocomplete results.
     */
    public void onAutoCompleteResult(AutoCompleteSearchResult result) {

    }

    public void createUpdater() {
        // Containers never get an updater; a child field's gate starts suspended and refreshView
        // resumes it.
        if (this instanceof ContainerField) {
            return;
        }

        updater = new EventGate(getFormContext(), this);
        if (parent != null) {
            updater.suspend();
        }
    }

    /**
     * Wraps a String or null as a StringFieldData with the descriptor's id, label and type; other
     * value types, or a missing descriptor, give null. loadData and getOperatorResult2 build
     * values from descriptor strings through this method.
     */
    public FieldData toFieldData(Object value) {
        if (fieldDesc != null && (value == null || value instanceof String)) {
            return new StringFieldData(fieldDesc.id, fieldDesc.label, fieldDesc.getFieldType(), (String) value);
        }
        return null;
    }

    public void onValueSet(Object values) {

    }

    public void openChooser(String mimeType) {
        Intent openFileIntent = FilePickUtils.getOpenDocumentIntent(mimeType, true);
        String title = formManager.getActivity().getResources().getString(StringRes.chooser_title);

        // The request code is hashCode(), the same key registerResult(0) registers, so the
        // chooser's result is dispatched back to this field. When no app can handle the intent a
        // short toast is shown.
        try {
            registerResultListener();
            formManager.getActivity().startActivityForResult(Intent.createChooser(openFileIntent, title), this.hashCode());
        } catch (ActivityNotFoundException exception) {
            title = formManager.getActivity().getResources().getString(StringRes.no_app_found);

            Toast toast = Toast.makeText(formManager.getActivity(), title, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public boolean acceptAction(FilterResult filterResult) {
        return true;
    }

    /**
     * The base only removes this field from the fragment's result listeners; an override reaches
     * that step only by calling super.
     */
    public void onActivityResult(Intent data, int requestCode, int resultCode) {
        IActivityItemManagerDispatchResult fragment = formManager.getFormFragment();
        if (fragment != null) {
            fragment.unregisterOnResultListener(this);
        }
    }

    /**
     * validate treats a false return as Invalid; the base clears the status title and subtitle and
     * always returns true.
     */
    protected boolean clearReference() {
        title = null;
        subtitle = null;

        return true;
    }

    public void notifyScope() {
        // Notifies the scope of whichever context getFormContext picks: own, parent's or
        // form-level.
        FormContext formContext = getFormContext();

        formContext.scope.notifyValueChanged(this);
    }

    public void updateReadOnly() {
        // Form-level read-only wins: with the form read-only the field is read-only whatever the
        // descriptor says.
        readOnly = formManager.isReadOnly() || fieldDesc.fieldIsReadOnly;
        if (view != null) {
            view.setReadOnly(readOnly);
        }
    }

    public void clearFocus() {
        View activityView = getFormManager().getActivity().getCurrentFocus();
        if (activityView != null) {
            activityView.clearFocus();
        }
    }

    /**
     * True only when no refresh is in progress or left pending by a forced one.
     */
    protected boolean isRefreshable() {
        return refreshing == false;
    }

    public void setBinding(Dependency scopeDependency) {
        // Only applies the reference from the given dependency; the binding field itself is not
        // changed.
        applyReference(scopeDependency);
    }

    /**
     * Order matters: the view is added, loadData seeds the holder if empty, attached is set so
     * fill state and operator results come from the view, and only then is the current value
     * loaded into the view. view must be set before the call.
     */
    public void attachView() {
        ViewGroup viewParent = getViewParent();
        viewParent.addView((View) view);
        loadData();
        attached = true;
        loadFieldData(valueHolder.getCurrent());
    }

    public void registerResultListener() {
        registerResult(0);
    }

    /**
     * Returns -1 when there is no form manager; otherwise the form manager's result for this
     * field's full id and the given display text.
     */
    public int deleteCachedValue(String displayText) {
        if (formManager != null) {
            String fullId = getFullId();
            return formManager.deleteThisElementCacheForBasefield(fullId, displayText);
        }

        return -1;
    }

    /**
     * Registers under hashCode() plus requestCode, matching the code passed to
     * startActivityForResult; with no fragment only a log entry is written.
     */
    public void registerResult(int requestCode) {
        IActivityItemManagerDispatchResult fragment = formManager.getFormFragment();
        if (fragment != null) {
            fragment.registerOnResultListener(hashCode() + requestCode, this);
        } else {
            LoggerRegistry.getLogger().logEvent(logTag, "Impossible de s'attacher au fragment host. Non respect de IActivityItemManagerDispatchResult", 0, 9500);
        }
    }

    /**
     * attached is cleared first; the view is removed from its parent only when that parent is a
     * ViewGroup, and the reference is dropped either way.
     */
    public void detachView() {
        attached = false;
        if (view != null && view instanceof View) {
            View androidView = (View) view;
            ViewParent parent = androidView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(androidView);
            }
            view = null;
        }
    }

    public final void markValidated() {
        // Clears both flags so the next validate call computes a fresh result.
        valid = validated = false;
    }

    public void registerDataSource() {
        // Uses binding.path, so binding has to be set by initialize and not yet cleared by
        // release.
        if (referencedValues != null) {
            formManager.registerNewDataSource(binding.path, referencedValues);
        }
    }

    protected boolean hasValueChanged() {
        // Compares the data read from getFieldData with the holder's previous value: both null
        // gives false, a null previous with a value gives the negated value.equals(null),
        // otherwise equals decides.
        FieldData value = getFieldData();

        FieldData previousData = valueHolder.getPrevious();
        if (previousData == null && value == null) {
            return false;
        }

        if (previousData != null) {
            return !previousData.equals(value);
        }
        if (value != null) {
            return !value.equals(previousData);
        }
        return false;
    }

    /**
     * newValue true pushes the data as a new value into the holder; false only replaces the
     * current one.
     */
    public void applyFieldData(boolean newValue) {
        FieldData data = getFieldData();
        if (newValue) {
            valueHolder.pushValue(data);
        } else {
            valueHolder.setCurrent(data);

        }
    }

    public BaseField findControl(String hid) {
        // Lookup only works when the fragment is a FormFragment; otherwise null. initialize uses
        // this to find a parent from its saved full id.
        IActivityItemManagerDispatchResult formFragment = getFormManager().getFormFragment();

        if (formFragment instanceof FormFragment) {
            return ((FormFragment) formFragment).findControl(hid);

        }
        return null;
    }

    public List<CacheFieldData> getCache() {
        // Cached entries are looked up by full id; null when there is no form manager.
        if (formManager != null) {
            String fullId = getFullId();
            return formManager.getCacheForBasefield(fullId);
        }
        return null;
    }

    public void setReferencedValues(DataSourceValue referencedValues) {
        this.referencedValues = referencedValues;
    }

    /**
     * Base returns null; subclasses override to expose their value.
     */
    public Object getCurrentValue() {
        if (DebugFlags.enabled) {
            CrashLogger.getInstance().logInfo(logTag, "getCurrentValue not implem");
        }
        return null;
    }

    public void loadReferencedValues() {
        // A ChoiceFieldData whose choice has references yields a map from that choice, and a
        // choice without references sets the map to null. A ChoiceListFieldData yields its values
        // map when not empty. Any other data type, or a null choice list, returns early and keeps
        // the previous map.
        FieldData fieldData = getFieldData();

        DataSourceValue values = null;
        if (fieldData instanceof ChoiceFieldData) {

            ChoiceFieldData choiceOne = (ChoiceFieldData) fieldData;
            if (choiceOne.Value != null) {
                Choice choice = choiceOne.Value;
                if (choice.hasReferences()) {
                    values = new DataSourceValue(choiceOne.Value.getDicoChoiceValue());
                }
            }
        } else if (fieldData instanceof ChoiceListFieldData) {
            ChoiceList choiceMany = ((ChoiceListFieldData) fieldData).Value;
            if (choiceMany == null) {
                return;
            }
            HashMap<String, Object> dicoValues = choiceMany.toDicoValues();
            if (dicoValues != null && dicoValues.size() > 0) {
                values = new DataSourceValue(dicoValues);
            }
        } else {
            return;
        }

        referencedValues = values;
    }

    public Object getReferencedValues(List<String> list, boolean asText) {
        // Null when there is no map or the list is null or empty. Each entry may end in ":name",
        // split at the last colon: "city:label" reads path "city" and renders it with "label", and
        // "a:b:c" reads "a:b".
        if (referencedValues != null && list != null && list.size() > 0) {
            HashMap<String, Object> result = new HashMap<>();
            StringBuilder buffer = new StringBuilder();
            Object value = null;

            for (String path : list) {
                String scope = null;
                int index = path.lastIndexOf(':');
                if (index != -1) {
                    scope = path.substring(index + 1, path.length());
                    path = path.substring(0, index);
                }

                // In text mode nothing is put into result, so this check only filters repeated
                // paths in map mode.
                if (!result.containsKey(path)) {
                    value = referencedValues.getValue(path);
                    if (asText) {
                        // Text mode joins non-empty texts with ", ": values "Paris" and "75" give
                        // "Paris, 75"; null or empty texts are skipped.
                        String text = toDisplayText(value, scope);

                        if (!TextUtils.isEmpty(text)) {
                            if (buffer.length() > 0) {
                                String glue = ", ";
                                buffer.append(glue).append(text);
                            } else {
                                buffer.append(text);
                            }
                        }
                    } else {
                        result.put(path, value);
                    }
                }
            }

            if (asText) {
                return buffer.toString();
            } else {
                // Map mode returns the map only for two or more distinct paths; with one path it
                // returns that path's value alone.
                if (result.size() > 1) {
                    return result;
                } else {
                    return value;
                }
            }
        }

        return null;
    }

    public void scrollIntoView() {
        // A detached field has no view, so nothing happens.
        if (!attached) {
            return;
        }

        // Scrolls first, then asks the view to validate itself.
        scrollToView(this);
        view.validate();
    }

    private void scrollToView(BaseField control) {
        // Scrolls the nearest NestedScrollView ancestor to this field's view top, which Android
        // measures relative to the view's direct parent.
        FormFieldItem formFieldItem = view;
        View item = (View) formFieldItem;

        NestedScrollView scrollView = findScrollView(item);
        if (scrollView != null) {
            scrollView.scrollTo(0, item.getTop());
        }
    }

    private void resetValidation() {
        // Runs onActivityResult with a null intent to unregister the result listener; a subclass
        // override of onActivityResult receives that null intent too.
        onActivityResult(null, 0, 0);
    }

    private NestedScrollView findScrollView(View view) {
        // Climbs the parents, starting with the view itself, until a NestedScrollView is found or
        // a parent is not a View; returns null when none is found.
        View result = null;
        View task = view;

        while (result == null && task != null) {
            if (task instanceof NestedScrollView) {
                result = (NestedScrollView) task;
            } else {
                ViewParent parent = task.getParent();
                if (parent instanceof View) {
                    task = (View) parent;
                } else {
                    break;
                }

            }
        }

        return (NestedScrollView) result;
    }

    public Dependency getBinding() {
        return binding;
    }

    /**
     * Stored for getStatusText; validate sets both for a missing mandatory value and clears both
     * for a filled one.
     */
    protected void setStatusText(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public void setMandatory(boolean cond) {
        // Writes into the shared descriptor, so the change is seen by everything holding that
        // FieldDesc; the view is asked for its visibility only when attached.
        fieldDesc.isMandatory = cond;

        if (attached && view != null) {
            view.getVisible();
        }
    }

    public boolean isScopeReady() {
        // True when the scope of the context from getFormContext is active; applyReference only
        // copies referenced values before that.
        return getFormContext().scope.isActive();
    }

    public void onMandatoryChanged(boolean cond) {
    }

    /**
     * Lookup order: this field's own context, then the parent's, then the form manager's.
     */
    public FormContext getFormContext() {
        if (formContext != null) {
            return formContext;
        }

        if (parent != null && parent.formContext != null) {
            return parent.formContext;
        }

        return formManager.getFormContext();
    }

    public void setValueFromReference(Object value) {
        // Base only logs under DebugFlags; subclasses override to take a value from a referenced
        // field.
        if (DebugFlags.enabled) {
            CrashLogger.getInstance().logInfo(logTag, "setValueFromReferencedValue not implem");
        }
    }

    public void applyVisibility(boolean visible, boolean forced) {
        // Example: applyVisibility(false,false) hides; applyVisibility(true,true) shows and
        // forces; a later applyVisibility(false,false) leaves it visible. A detached field only
        // records the flag.
        if (forcedVisible == false || forced) {
            visibleFlag = visible;
        }
        if (forced) {
            forcedVisible = true;
        }
        if (DebugFlags.enabled) {
            LoggerRegistry.getLogger().logNotice("setVisible", String.format("%1$s visibility=%2$b mIsVisible=%3$b mIsVisibleForced=%4$b", getFieldDesc().id, visible, visibleFlag, forcedVisible));
        }

        if (!attached) {
            return;
        }

        if (view != null) {
            view.setVisibility(visibleFlag ? View.VISIBLE : View.GONE);
        }
    }

    public String getFullId() {
        // Recursively joins ancestor ids with dots: a field "name" under a container "step1" gives
        // "step1.name".
        StringBuilder builder = new StringBuilder();

        if (getParent() != null) {
            builder.append(getParent().getFullId()).append(".");
        }

        builder.append(fieldDesc.id);

        return builder.toString();
    }

    public IHostBaseManager getHostManager() {
        // Only when the activity implements IHostFormService is it asked, with request 103, for
        // the host manager; otherwise null.
        Activity activity = formManager.getActivity();
        IHostBaseManager hostBaseManager = null;

        if (activity instanceof IHostFormService) {
            IHostFormService host = (IHostFormService) activity;

            hostBaseManager = (IHostBaseManager) host.callService(new HostFormServiceRequest(103, null));
        }

        return hostBaseManager;
    }

    private void applyReference(Dependency scopeDependency) {
        // Copies a value only when the field has a reference, the dependency path matches the
        // reference id, and the scope is not yet active; the source field computes the value from
        // the reference type and properties.
        if (reference != null && scopeDependency != null
                && !isScopeReady() && StringHelper.equalsIgnoreEmpty(scopeDependency.path, reference.getReferenceId())) {
            BaseField field = scopeDependency.field;

            if (field != null) {

                Object value = field.getReferencedValue(this, reference.getReferenceType(), reference.getReferencePropertie());
                setValueFromReference(value);
            }
        }
    }

    /**
     * forceRefresh skips the guard. Steps run in order: resume the updater, apply any reference,
     * recompute visibility from the rule in the current context, then refresh the view.
     */
    protected void refreshView(Dependency scopeDependency, boolean forceRefresh) {

        // évite de rafraîchir en boucle
        if (!forceRefresh && !isRefreshable()) {
            return;
        }

        if (DebugFlags.enabled) {
            CrashLogger.getInstance().logNotice(logTag, String.format("refreshing %1$s", getFullId()));
        }

        refreshing = true;

        if (updater != null) {
            updater.resume();
        }

        applyReference(scopeDependency);

        FormContext formContext = getFormContext();
        boolean visible = visibility.isVisible(formContext, this);

        applyVisibility(visible, false);

        if (view != null) {
            view.refresh();
        }

        // After an unforced refresh the guard is released; a forced refresh leaves refreshing
        // true, so unforced calls return at the guard until it is cleared.
        refreshing = forceRefresh;
    }

    public String getStatusText() {
        // Example: title "Mandatory field" and subtitle "step1.name" give "Mandatory field:
        // step1.name"; a null title is appended as the text "null" by StringBuilder.
        StringBuilder builder = new StringBuilder();
        builder.append(title);

        if (!TextUtils.isEmpty(subtitle)) {
            builder.append(": " + subtitle);
        }

        return builder.toString();
    }

    public int getDepth() {
        // Base depth is 0.
        return 0;
    }

    public final void refresh2() {
        // Reentrant calls return at once while the ancestor walk is running.
        if (resolving) {
            return;
        }

        // Referenced values are rebuilt first so listeners reached from notifyScope and
        // notifyValueChanged see the new choice's values.
        loadReferencedValues();

        resolving = true;

        // view.getVisible is only called when attached, so a detached field skips the parent's
        // view check.
        boolean visible = attached && view.getVisible() != null;

        if (parent != null) {
            if (visible) {
                parent.view.getVisible();
            }

            refreshAncestors(parent);
        }

        resolving = false;

        // Scope notification comes before the controller and host event, after resolving is
        // cleared.
        notifyScope();

        notifyValueChanged();
    }

    /**
     * No file descriptors are written, so 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void onCancel() {
        resetValidation();
        onServiceError();
    }

    public OperatorResult getOperatorResult2() {
        // Detached: uses the holder's current value first, then the same descriptor sources as
        // loadData, except that fieldDesc.binding itself is wrapped rather than a value read
        // through the form manager. Only the first non-empty source is tried; if toFieldData gives
        // null for it, null is returned. Attached: the view computes the result.
        if (!attached) {
            if (valueHolder.getCurrent() != null) {
                return valueHolder.getCurrent().getOperatorResult();
            } else if (fieldDesc.fieldDataInjected != null) {
                return fieldDesc.fieldDataInjected.getOperatorResult();
            } else if (!TextUtils.isEmpty(fieldDesc.injectedValue)) {
                FieldData fieldData = toFieldData(fieldDesc.injectedValue);
                if (fieldData != null) {
                    return fieldData.getOperatorResult();
                }
            } else if (!TextUtils.isEmpty(fieldDesc.binding)) {
                FieldData fieldData = toFieldData(fieldDesc.binding);
                if (fieldData != null) {
                    return fieldData.getOperatorResult();
                }
            } else if (!TextUtils.isEmpty(fieldDesc.defaultValue)) {
                FieldData fieldData = toFieldData(fieldDesc.defaultValue);
                if (fieldData != null) {
                    return fieldData.getOperatorResult();
                }
            }
            return null;
        }
        return view.getOperatorResult();
    }

    @Override
    public void onSuccess(String message) {
        resetValidation();
        onServiceResult(message);
    }

    /**
     * Returns only this field's own context, which may be null, unlike getFormContext.
     */
    public FormContext getContext() {
        return formContext;
    }

    public BaseField getParent() {
        return parent;
    }

    @Override
    public void onError(String message) {
        resetValidation();
        onServiceError();
    }

    /**
     * Returns the nearest ancestor that is a GroupItem, or null when none is found before the
     * root.
     */
    public GroupItem getParentRepeatable() {
        GroupItem repeatableParent = null;
        BaseField parent = getParent();

        while (repeatableParent == null && parent != null) {
            if (parent instanceof GroupItem) {
                repeatableParent = (GroupItem) parent;
            }
            parent = parent.getParent();
        }

        return repeatableParent;
    }

    @Override
    public int hashCode() {
        String fullId = getFullId();

        double value = fullId.hashCode() / (double) Integer.MAX_VALUE;
        return (int) Math.abs(value * 65035) + 500;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public FormContext getParentContext() {
        // Skips this field's own context: the parent's context if set, otherwise the form
        // manager's.
        if (parent != null && parent.formContext != null) {
            return parent.formContext;
        }

        return formManager.getFormContext();
    }

    public Reference getReferenceData() {
        return reference;
    }

    @Override
    public void loadData() {
        if (valueHolder.isEmpty()) {
            if (fieldDesc.fieldDataInjected != null) {
                valueHolder.pushValue(fieldDesc.fieldDataInjected);
                fieldDesc.fieldDataInjected = null;
            } else if (!TextUtils.isEmpty(fieldDesc.injectedValue)) {
                valueHolder.pushValue(toFieldData(fieldDesc.injectedValue));
                fieldDesc.injectedValue = null;
            } else if (!TextUtils.isEmpty(fieldDesc.binding)) {
                String bindingValue = getFormManager().getBindingValueFor(fieldDesc);
                valueHolder.pushValue(toFieldData(bindingValue));
            } else if (!TextUtils.isEmpty(fieldDesc.defaultValue)) {
                valueHolder.pushValue(toFieldData(fieldDesc.defaultValue));
            }
        }
    }

    public Object getReferencedValue(BaseField field, ReferenceType type, List<String> referencePropertie) {
        // Base only logs under DebugFlags and returns null; source fields override it for
        // applyReference.
        if (DebugFlags.enabled) {
            CrashLogger.getInstance().logInfo(logTag, "getReferencedValue not implem");
        }
        return null;
    }

    @Override
    public abstract FieldData getFieldData();

    public ValidationState validate() {
        // A field hidden on itself or any ancestor is NA and is not checked further.
        if (!isEnabledInHierarchy()) {
            return ValidationState.NA;
        }

        FillState state = getFillState();
        ValidationState validState;

        // A result is returned from the flags when validated is set.
        if (validated) {
            if (valid) {
                return ValidationState.Valid;
            } else {
                return ValidationState.Invalid;
            }
        }

        // A mandatory field counted as Empty is Invalid, with the mandatory message as title and
        // the full id as subtitle for getStatusText.
        if (fieldDesc.isMandatory == true && state == FillState.Empty) {
            Context context = BaseApplication.getInstance();

            String mandatoryText = context.getString(StringRes.mandatory_field);
            String ref = getFullId();
            setStatusText(mandatoryText, ref);

            validState = ValidationState.Invalid;
        } else {
            if (state == FillState.Filled) {
                if (clearReference()) {
                    setStatusText(null, null);

                    validState = ValidationState.Valid;
                } else {
                    validState = ValidationState.Invalid;
                }

            } else {
                // Any state other than Filled, NA included, ends here as Empty.
                validState = ValidationState.Empty;
            }
        }

        return validState;
    }

    protected Uri getFileUriFromHost(IHostFormService hostFormService) {
        // Sends the host request 100 and returns its result as a Uri; null when there is no
        // service or the request was cancelled.
        if (hostFormService != null) {
            HostFormServiceRequest r = new HostFormServiceRequest(100, null);
            Object result = hostFormService.callService(r);

            if (!r.isCanceled()) {
                return (Uri) result;
            }
        }

        return null;
    }

    @Override
    public void onEvent(int eventId, EventArgs args) {
        if (eventId == 204) {
            if (args instanceof ValueChangedEventArgs) {
                ValueChangedEventArgs fia = (ValueChangedEventArgs) args;
                IHostBaseManager hostManager = getHostManager();

                if (hostManager != null) {
                    hostManager.onValueChanged(fia);
                }
            } else {
                args.setError(eventId, formManager.getActivity().getString(StringRes.invalid_event_args));
            }
        }
    }

    @Override
    public void onServiceKO(Object o) {
    }

    @Override
    public void onServiceOK(Object o) {
    }

    public EventGate getUpdater() {
        return updater;
    }

    public FormFieldItem getView() {
        return view;
    }

    /**
     * getDesc, getDescriptor, getDescription and getDefinition all return the same descriptor.
     */
    public FieldDesc getDesc() {
        return getFieldDesc();
    }

    public FieldDesc getDescriptor() {
        return getFieldDesc();
    }

    public FieldDesc getDescription() {
        return getFieldDesc();
    }

    public FieldDesc getDefinition() {
        return getFieldDesc();
    }

    /**
     * Same result as createFieldList.
     */
    public static List<FormUnit> factory(List<FieldDesc> itemDescs, FormManager formManager) {
        return createFieldList(itemDescs, formManager);
    }

    /**
     * getSettings, getHost and getReference all return the form manager; the parsed reference
     * comes from getReferenceData.
     */
    public FormManager getSettings() {
        return getFormManager();
    }

    public FormManager getHost() {
        return getFormManager();
    }

    public FormManager getReference() {
        return getFormManager();
    }

    /**
     * getData and getFieldValue return the holder's current value, not data read from the view.
     */
    public FieldData getData() {
        return readValue2();
    }

    public FieldData getFieldValue() {
        return readValue2();
    }

    /**
     * Same result as getFileUriFromHost.
     */
    protected Uri createOutputUri(IHostFormService hostFormService) {
        return getFileUriFromHost(hostFormService);
    }

    /**
     * Result of a host service request (download, search), delivered through onSuccess.
     */
    public void onServiceResult(String result) {
    }

    /**
     * Empty hook run after onCancel or onError has unregistered the result listener.
     */
    public void onServiceError() {
    }

    @Override
    public FieldData readValue2() {
        return valueHolder.getCurrent();
    }

    public ViewGroup getViewParent() {
        // A root field goes into the form manager's view parent; a child goes into its parent's
        // group view.
        if (parent == null) {
            return formManager.getViewParent();
        } else {
            return parent.getGroupView2();
        }
    }

    public VisibilityRule getVisibility() {
        return visibility;
    }

    public void setReadOnly(boolean readOnly) {
        // Form-level read-only wins: with the form read-only, setReadOnly(false) still stores
        // true.
        readOnly = formManager.isReadOnly() ? true : readOnly;

        this.readOnly = readOnly;
        if (attached && view != null) {
            view.setReadOnly(readOnly);
        }
    }

    @Override
    public void setValues(FieldData fieldData) {
        valueHolder.pushValue(fieldData);
        loadFieldData(fieldData);
    }

    public void setValues(String value) {
    }

    public void setVisibility(String vis) {
        if (DebugFlags.enabled) {
            LoggerRegistry.getLogger().logNotice(logTag, String.format("setVisibility DEBUT %1$s sur Id %2$s", vis, fieldDesc.id));
        }
        // The rule is parsed and then applied at once through setEventHandler(null); a null
        // dependency means no reference is applied.
        visibility = VisibilityRule.parse(vis);
        setEventHandler(null);
        if (DebugFlags.enabled) {
            LoggerRegistry.getLogger().logNotice(logTag, String.format("setVisibility FIN %1$s sur Id %2$s", vis, fieldDesc.id));
        }
    }

    public void setVisibility(boolean isVisible) {
        if (DebugFlags.enabled) {
            LoggerRegistry.getLogger().logNotice(logTag, String.format("setVisibility DEBUT %1$b sur Id %2$s", isVisible, fieldDesc.id));
        }
        // Replaces the rule with a fixed one and refreshes at once, as the String overload does.
        visibility = new VisibilityRule(isVisible);
        setEventHandler(null);
        if (DebugFlags.enabled) {
            LoggerRegistry.getLogger().logNotice(logTag, String.format("setVisibility FIN %1$b sur Id %2$s", isVisible, fieldDesc.id));
        }
    }

    public boolean hasChanged() {
        // True when the holder reports a change, otherwise the result of comparing the read data
        // with the previous value.
        if (valueHolder.hasChanged()) {
            return true;
        }

        return hasValueChanged();
    }

    @Override
    public FillState getFillState() {
        // Detached: a non-empty default counts as Filled even with an empty holder, then the
        // holder decides, otherwise a mandatory field is Empty and any other NA.
        if (!attached) {
            if (!TextUtils.isEmpty(fieldDesc.defaultValue)) {
                return FillState.Filled;
            } else if (valueHolder.isFilled()) {
                return FillState.Filled;
            } else {
                return fieldDesc.isMandatory ? FillState.Empty : FillState.NA;
            }
        }

        // Attached but hidden in the hierarchy gives NA before the view is asked.
        if (!isEnabledInHierarchy()) {
            return FillState.NA;
        }

        return view.getFillState();
    }

    public void initialize(FormManager formManager, boolean createUpdater) {
        // Steps run in order: set the manager, parse the visibility rule, restore a parcelled
        // parent, register in a scope, build the dependency, collect visibility references, parse
        // the reference, and optionally create the updater.
        this.formManager = formManager;
        visibility = VisibilityRule.parse(fieldDesc.visible);
        // Only a field restored from a parcel has parentFullId, and only when no parent was given.
        if (parent == null && !TextUtils.isEmpty(parentFullId)) {
            parent = (ContainerField) findControl(parentFullId);

            if (DebugFlags.enabled) {
                LogSink log = CrashLogger.getInstance();

                String format = String.format("Init mParentFullId:%1$s mControlParent %2$s", parentFullId, parent == null ? "not found" : "found");
                log.logNotice(logTag, format);
            }
        }

        Dependency scopeDependency;
        if (parent == null) {
            // A root field registers in the form-level scope; when the scope returns no id, the
            // descriptor id is used.
            String fieldId = formManager.getFormContext().scope.addBaseField(fieldDesc.id, this);

            if (fieldId == null) {
                fieldId = fieldDesc.id;
            }

            scopeDependency = formManager.getFormContext().scope.createDependency(this, fieldId);
        } else {
            // The parent's child context is created on first use from the parent's own parent
            // context, keyed by the parent's full id and its scope readiness.
            if (parent.formContext == null) {
                FormContext fc = parent.getParentContext();
                boolean scopeReady = parent.isScopeReady();
                String fullId = parent.getFullId();
                parent.formContext = fc.createChildContext(fullId, scopeReady);
            } else {
                if (FieldScope.debugEnabled) {
                    CrashLogger.getInstance().logNotice(logTag, String.format("createChildContext %1$s mControlParent.mFormContext != null", fieldDesc.id));
                }
            }

            // Adds this field to the parent's children once, so calling initialize again does not
            // duplicate it.
            if (parent.getChildren() != null) {
                if (!parent.getChildren().contains(this)) {
                    parent.children.add(this);
                }
            }
            String scopeId = parent.formContext.scope.addBaseField(fieldDesc.id, this);

            if (scopeId == null) {
                scopeId = fieldDesc.id;
            }

            scopeDependency = parent.formContext.scope.createDependency(this, scopeId);
        }

        binding = scopeDependency;

        // The visibility rule adds the controls it reads to the dependency.
        visibility.collectControlReferences(scopeDependency);

        // A parsed reference is kept and its id is added to the dependency; an unparseable or
        // empty reference leaves both unchanged.
        Reference reference = ReferenceParser.parseReference(fieldDesc.reference);
        if (reference != null) {
            this.reference = reference;

            String referenceId = reference.getReferenceId();
            if (!TextUtils.isEmpty(referenceId)) {
                binding.addId(referenceId);
            }
        }

        if (createUpdater) {
            createUpdater();
        }
    }

    public boolean isHiddenOnDevice() {
        // Walks from this field up the ancestors: true when any visible value matches
        // "falseondevice" by StringHelper.equalsIgnoreEmpty, false when a root with no visible
        // value or a null descriptor is reached.
        BaseField item = this;

        while (item != null) {
            if (item.fieldDesc == null) {
                break;
            }
            String visible = item.fieldDesc.visible;

            if (visible == null && item.parent == null) {
                return false;
            }

            if (StringHelper.equalsIgnoreEmpty(visible, "falseondevice")) {
                return true;
            }

            item = item.parent;
            if (item == null) {
                break;
            }
        }

        return false;
    }

    public boolean isVisibleOrHidden() {
        // True when the field is visible through its hierarchy or is marked hidden on device.
        return isEnabledInHierarchy() || isHiddenOnDevice();
    }

    /**
     * Vérifie que le champ et tous ses parents sont visibles.
     */
    public boolean isEnabledInHierarchy() {
        // Reads only visibleFlag, so the answer is the same whether or not views are attached.
        BaseField item = this;

        do {
            if (!item.visibleFlag) {
                return false;
            }
            item = item.parent;
        } while (item != null);

        return true;
    }

    @Override
    public void onAttach(Context context) {
        attachView();
    }

    @Override
    public void setEventHandler(Dependency dependency) {
        if (DebugFlags.enabled) {
            CrashLogger.getInstance().logNotice(logTag, String.format("Refresh DEBUT %1$s", fieldDesc.id));

            refreshView(dependency, false);

            CrashLogger.getInstance().logNotice(logTag, String.format("Refresh FIN %1$s", fieldDesc.id));
        } else {
            refreshView(dependency, false);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (refreshing ? 1 : 0));
        dest.writeByte((byte) (this.visibleFlag ? 1 : 0));
        dest.writeByte((byte) (forcedVisible ? 1 : 0));
        dest.writeByte((byte) (valid ? 1 : 0));
        dest.writeByte((byte) (validated ? 1 : 0));
        dest.writeByte((byte) (resolving ? 1 : 0));
        dest.writeByte((byte) (attached ? 1 : 0));

        dest.writeParcelable(valueHolder, flags);
        dest.writeParcelable(referencedValues, flags);

        String parentFullId = this.parent != null ? this.parent.getFullId() : null;
        dest.writeString(parentFullId);
    }

    @Override
    public void release() {
        view = null;

        if (binding != null) {
            binding.clear();
        }

        binding = null;

        super.release();
    }

    /**
     * Base only logs under DebugFlags; subclasses override to show the data in their view.
     */
    public void loadFieldData(FieldData fieldData) {
        if (DebugFlags.enabled) {
            CrashLogger.getInstance().logInfo(logTag, "loadFieldDataToView not implem");
        }
    }
}
