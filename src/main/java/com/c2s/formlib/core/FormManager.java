/*
 * Coordinates one rendered form on Android. It binds the form model, initial values and deep-link
 * parameters, builds the field tree with BaseField.factory and prepares dependency rules, then
 * later serializes field values, attachments and per-field caches back out. Setup runs through
 * initialisation, which injects data, creates the shared FormContext and loads scripts before the
 * root fields are built; finishLoading then fires the loaded event to the host and the form
 * context. A side map of internal edited data holds per-field state strings, data-source
 * selections and a task queue under suffixed keys, and getJsonResult writes it out with the field
 * values. The class also answers script calls through CallExternal and can be written to and
 * rebuilt from a Parcel.
 */
package com.c2s.formlib.core;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import bsh.EvalError;
import bsh.Interpreter;

import com.c2s.formlib.data.AttachmentItemData;
import com.c2s.formlib.data.CacheFieldData;
import com.c2s.formlib.data.Data;
import com.c2s.formlib.data.DataBuilder;
import com.c2s.formlib.data.DataInjecter;
import com.c2s.formlib.data.NotificationData;
import com.c2s.formlib.data.ResultSet;
import com.c2s.formlib.data.WorkflowData;
import com.c2s.formlib.model.Form;
import com.c2s.formlib.model.IActivityItemManagerDispatchResult;
import com.c2s.formlib.model.IFormFragmentFinder;
import com.c2s.formlib.model.items.ActionFieldDesc;
import com.c2s.formlib.model.items.BaseContainerDesc;
import com.c2s.formlib.model.items.Choice;
import com.c2s.formlib.model.items.ChoiceList;
import com.c2s.formlib.model.items.ComboDesc;
import com.c2s.formlib.model.items.EditDesc;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.items.NotificationDesc;
import com.c2s.formlib.model.itemsdata.ContainerFieldData;
import com.c2s.formlib.model.itemsdata.DataSourceFieldData;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.itemsdata.FieldDataList;
import com.c2s.formlib.model.itemsdata.NotificationFieldData;
import com.c2s.formlib.model.itemsdata.StringFieldData;
import com.c2s.formlib.model.services.EventArgs;
import com.c2s.formlib.model.services.FormManagerEventArgs;
import com.c2s.formlib.model.services.HostFormServiceRequest;
import com.c2s.formlib.model.services.IHostEventsFormManager;
import com.c2s.formlib.model.services.IHostFormService;
import com.c2s.formlib.view.CustomFormHeader;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import app.core.BaseApplication;
import melvonia.Dependency;
import melvonia.FieldScope;
import app.form.field.ActionFormField;
import app.form.field.AttachmentField;
import app.form.field.AttachmentItem;
import app.form.field.AutoCompleteFieldItem;
import app.form.field.BaseField;
import app.form.field.ComputeField;
import app.form.field.ContainerField;
import app.form.field.DataSourceValue;
import app.form.field.FieldState;
import app.form.field.FormUnit;
import app.form.field.NotificationField;
import app.form.field.TodoListFieldUnit;
import app.form.field.ValidationState;
import formula.check.ExternalCallInfo;
import json.JsonMapperProvider;
import app.crashlog.CrashLogger;
import app.crashlog.LoggerRegistry;
import app.crashlog.Stopwatch;
import placeholder.FieldPlaceholder;
import plugin.ControlViewData;
import app.resources3.StringRes;
import app.script.ExternalCaller;
import app.script.MathFunctions;
import app.script.ScriptData;
import app.script.ScriptFunctions;
import app.script.ScriptInterpreter;
import util.ErrorUtils;
import util.StringHelper;
import app.form.value.ChoiceListValue;
import app.form.value.ChoiceValue;
import app.form.value.DateValue;
import app.form.value.DoubleValue;
import app.form.value.IntValue;
import app.form.value.ListValue;
import app.form.value.LongValue;
import app.form.value.RegexCompiler;
import app.form.value.RegexMatcher;
import app.form.value.StringValue;
import app.form.value.Value;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FormManager implements Parcelable, ExternalCaller {
    private String mTag = CrashLogger.classTag(getClass());
    private Form mForm;
    /**
     * Replaced in initialisation by data built from the deep-link parameters whenever those
     * parameters and the form are both non-null, so the value passed to the constructor is then
     * not the one injected into the form.
     */
    private Data mAdditionalData;
    /**
     * JSON text of an object mapping binding names to string values; getBindingValueFor parses it
     * lazily into mDicoBindingValue on first use.
     */
    private String mBindingValue;
    private ViewGroup mRoot;
    private LocationProvider mLocationManager;
    /**
     * Filled by the workflow manager's saveData during internalGetJsonResult; it is replaced only
     * when that call put at least one entry, otherwise the previous map is kept.
     */
    private HashMap<String, Object> mItemData;
    /**
     * Choice lists keyed by list id, set only by the Parcel constructor; initializeViewOnly uses
     * it to give combo descriptors their choices back after restoration.
     */
    private Map<String, ChoiceList> mMapList;
    /**
     * Extra detail appended after the generic invalid-form text by getInvalidErrorMessage; set by
     * isValid from the first invalid field or from a cancelled validating event.
     */
    private String mInvalidErrorMessage;
    private boolean mShowAkPermission;
    private CustomFormHeader mHeader;
    /**
     * Top-level field units built from the form items; most traversals in this class (validation,
     * serialization, attachment collection, refresh) start from this list.
     */
    private List<FormUnit> mRootManagers;
    private Activity mActivity;
    private String mActivityId;
    private IFormFragmentFinder mFormFragmentFinder;
    private FormWorkflowManager mWorkflowManager;
    private boolean mWantGPSTracker;
    private HashMap<String, Controller> mControllerTable;
    private HashMap<String, ControllerCallback> mControllerCallbackTable;
    /**
     * Created lazily by the first writer. Keys follow a suffix scheme: "<field id>.(state)" for
     * four-character state strings, "<field id>.(ds)" for data-source selections and
     * "queue.(task)" for the task queue; initInternalFieldData reads the same entries back through
     * their labels "state", "ds" and "queue".
     */
    private HashMap<String, FieldData> mInternalEditedData;
    /**
     * Set as a side effect of internalGetJsonResult, which pulls the "queue.(task)" entry out of
     * the internal edited data instead of serializing it with the rest.
     */
    private ContainerFieldData mQueue;
    /**
     * Per-field recent-value cache keyed by full field id; it is read when building new caches,
     * edited by deleteThisElementCacheForBasefield and written to the Parcel.
     */
    private HashMap<String, List<CacheFieldData>> mFieldCache;
    private boolean mReadOnly;
    private String mParentActivityId;
    private String mTemplateId;
    private boolean mDuplicate;
    private HashMap<String, Object> mParamsFromDeepLink;
    /**
     * Same parameters with lowercased keys, so getDeepLinkInjectedData lookups match regardless of
     * the key case used in the link, provided the caller passes a lowercase key.
     */
    private HashMap<String, Object> mParamsFromDeepLinkLowerCased;
    /**
     * Four characters, one per FieldState slot; a '-' in a slot means that state has no override.
     */
    private static String sDefaultInternalState;
    /**
     * Static, so it is shared by every FormManager in the process; the constructor holds it true
     * while fields are built and dependency rules prepared.
     */
    public static boolean SuspendEvent = false;
    private FormContext mFormContext;


    /**
     * Static cap on summed field depth used by isMaxAttachmentReachedForForm; it starts at 60 and
     * setNbMaxAttachmentForForm changes it for all instances at once.
     */
    private static int mNbMaxAttachment;

    /**
     * Becomes true only at the end of finishLoading, after the loaded event has been fired;
     * enqueueOld refuses work until then.
     */
    private boolean mLoadingComplete;
    /**
     * Null until the binding JSON is parsed successfully; a failed parse leaves it null, so the
     * next call tries to parse again.
     */
    private HashMap<String, String> mDicoBindingValue;
    /**
     * Static flag that is true only while refresh runs with pFirstTime set, so code reached from
     * setEventHandler can tell the first pass apart.
     */
    public static boolean FirstRefresh;

    /**
     * Parcelable factory; createFromParcel delegates to the Parcel constructor, which must read
     * the fields in exactly the order writeToParcel writes them.
     */
    public static final Creator<FormManager> CREATOR = new Creator<FormManager>() {
        @Override
        
        public FormManager createFromParcel(Parcel parcel)
        {
            return new FormManager(parcel);
        }

        @Override
        
        public FormManager[] newArray(int size)
        {
            return new FormManager[size];
        }
    };

    /**
     * Runs once per class load, setting the all-unset state template and the default attachment
     * cap of 60.
     */
    static
    {
        sDefaultInternalState = "----";
        FormManager.mNbMaxAttachment = 60;
    }

    
    /**
     * Delegates all setup to the main constructor and then stores the fragment finder, so
     * getFormFragment uses the finder instead of a tag lookup.
     */
    public FormManager(Activity pContext, CustomFormHeader pHeader, ViewGroup pRoot, Form pForm, Data pAdditionalData, String pBindingValue, String pFormValue, Map<String, ControlViewData> pPlugins, boolean pReadOnly, String pActivityId, String pParentActivityId, IFormFragmentFinder formFragmentFinder, boolean pDuplicate, HashMap<String, List<CacheFieldData>> pFieldCache, HashMap<String, Object> pParamsFromDeepLink, HashMap<String, Object> pAdditionalParamsFromDeepLink) {
        this(pContext, pHeader, pRoot, pForm, pAdditionalData, pBindingValue, pFormValue, pPlugins, pReadOnly, pActivityId, pParentActivityId, pDuplicate, pFieldCache, pParamsFromDeepLink);
        mFormFragmentFinder = formFragmentFinder;
    }

    
    /**
     * Builds a live form. Fields are assigned first because initialisation reads the deep-link
     * parameters, duplicate flag and activity; the FormContext it creates must exist before
     * BaseField.factory and prepareDependencyRules run, since prepareDependencyRules gives up
     * without a root scope.
     */
    public FormManager(Activity pContext, CustomFormHeader pHeader, ViewGroup pRoot, Form pForm, Data pAdditionalData, String pBindingValue, String pFormValue, Map<String, ControlViewData> pPlugins, boolean pReadOnly, String pActivityId, String pParentActivityId, boolean pDuplicate, HashMap<String, List<CacheFieldData>> pFieldCache, HashMap<String, Object> pParamsFromDeepLink) {
        this.mShowAkPermission = false;
        this.mDuplicate = false;
        this.mItemData = new HashMap();
        this.mControllerTable = new HashMap();
        this.mControllerCallbackTable = new HashMap();
        this.mForm = pForm;
        this.mActivity = pContext;
        this.mAdditionalData = pAdditionalData;
        this.mBindingValue = pBindingValue;
        this.mHeader = pHeader;
        this.mRoot = pRoot;
        this.mReadOnly = pReadOnly;
        this.mActivityId = pActivityId;
        this.mParentActivityId = pParentActivityId;
        this.mDuplicate = pDuplicate;
        this.mFieldCache = pFieldCache;
        this.mParamsFromDeepLink = pParamsFromDeepLink;
        // Kept next to the original map so injection into the form uses the original keys while
        // lookups use lowercase ones.
        mParamsFromDeepLinkLowerCased = ErrorUtils.lowercaseKeys(pParamsFromDeepLink);

        // Passing null as the default workflow message means a workflow form starts with whatever
        // the form value JSON holds.
        initialisation(pFormValue, pPlugins, null);
        Stopwatch localStopwatch = new Stopwatch().start();
        // Suppresses event handling while the field tree is built and rules are wired, so fields
        // do not react to each other's initial values; it is reset afterwards.
        FormManager.SuspendEvent = true;
        this.mRootManagers = BaseField.factory(this.mForm.getItems(), this);

        prepareDependencyRules(null);

        FormManager.SuspendEvent = false;
        // Loading time covers field creation and rule preparation but not initialisation; anything
        // above 5000 ms is reported as a slow-form metric naming the form.
        int mValue = localStopwatch.stop().elapsedMillis();
        if (mValue > 5000) {
            String str = String.format(Locale.ROOT, "FormManager slowForm loading detect\u00e9 %1$s en %2$d ms", new Object[] { this.mForm.name, Integer.valueOf(mValue) });
            LoggerRegistry.getLogger().logMetric(mTag, str, mValue, 9500);
        }
    }

    
    /**
     * Rebuilds only what writeToParcel writes: the choice-list map, the root field units, the
     * template id and the field cache. Form, context, activity and views stay null, and the
     * controller tables start empty.
     */
    public FormManager(Parcel pParcel)
    {
        mShowAkPermission = false;
        mDuplicate = false;
        mItemData = new HashMap<>();
        int i = 0;
        // A count of zero leaves mMapList null, which initializeViewOnly treats as "no lists to
        // restore".
        int mCount = pParcel.readInt();
        if (mCount > 0)
        {
            this.mMapList = new HashMap<>();
            for (int i1 = 0; i1 < mCount; i1++)
            {
                String str = pParcel.readString();
                ChoiceList mList = new ChoiceList();
                pParcel.readTypedList(mList, Choice.CREATOR);
                this.mMapList.put(str, mList);
            }
        }
        // Read right after the choice lists and before the template id, matching the write order
        // in writeToParcel.
        this.mRootManagers = new ArrayList<>();
        pParcel.readList(this.mRootManagers, FormUnit.class.getClassLoader());
        this.mTemplateId = pParcel.readString();
        this.mControllerTable = new HashMap<>();
        this.mControllerCallbackTable = new HashMap<>();
        this.mFieldCache = new HashMap<>();
        // Field cache entries come last as a count followed by key and list pairs; a null cache
        // was written as count 0, so it comes back as an empty map.
        int i2 = pParcel.readInt();
        while (i < i2)
        {
            String mKey = pParcel.readString();
            ArrayList<CacheFieldData> mList = new ArrayList<>();
            pParcel.readList(mList, CacheFieldData.class.getClassLoader());
            mFieldCache.put(mKey, mList);
            i++;
        }
    }

    /**
     * Returns true when the entry is not an open-form request or when the activity implements
     * IHostFormService, and false only for an open-form request without such a host.
     */
    private boolean executeFromQueue(boolean pOpen, StringFieldData pData) {
        if (!pOpen) {
            return true;
        }
        if (getActivity() instanceof IHostFormService) {
            IHostFormService mHost = (IHostFormService) getActivity();
            return true;
        }
        return false;
    }

    /**
     * Splits a comma list into one StringFieldData per name, with id "OpenForm" or
     * "OpenFormOnValidating", the trimmed name as label and pFunction as value. For example " A,
     * ,B" gives two entries, A and B, because blank names are skipped.
     */
    private ArrayList<StringFieldData> forFormNames(boolean pOpenForm, String pFormNames, String pFunction) {
        ArrayList<StringFieldData> mList = new ArrayList();
        String[] formNames = pFormNames.split(",");
        String mId = pOpenForm ? "OpenForm" : "OpenFormOnValidating";
        String[] localArray = formNames;
        int i = localArray.length;
        int nb = 0;
        for (; nb < i; nb++) {
            String name = localArray[nb].trim();
            if (!TextUtils.isEmpty(name)) {
                StringFieldData mData = new StringFieldData(mId, name, ItemType.Text, pFunction);
                mList.add(mData);
            }
        }
        return mList;
    }

    /**
     * Walks the descriptor tree depth first, recursing into containers, and records each combo's
     * choice list under its list id.
     */
    private void getAllList(Map<String, ChoiceList> pDico, List<FieldDesc> pItems) {
        for (Iterator<FieldDesc> iterator = pItems.iterator(); iterator.hasNext(); ) {
            FieldDesc mDesc = iterator.next();
            if ((mDesc instanceof ComboDesc)) {
                ComboDesc mCombo = (ComboDesc) mDesc;
                String mId = mCombo.listId;
                if (!TextUtils.isEmpty(mId)) {
                    // The first combo seen for a list id wins; later combos sharing that id do not
                    // overwrite it, so each id is written to the Parcel once.
                    if (!pDico.containsKey(mId)) {
                        pDico.put(mId, mCombo.listChoice);
                    }
                }
            } else if ((mDesc instanceof BaseContainerDesc)) {
                BaseContainerDesc mBase = (BaseContainerDesc) mDesc;
                getAllList(pDico, mBase.items);
            }
        }
    }

    
    /**
     * Builds a recent-values list: the new values first (with empty second field), then older
     * cached entries for pId until pMaxSize slots have been examined. Example: max 3, new ["c"],
     * cache [a, c, b] gives [c, a]; the slot that reaches "c" is spent skipping the duplicate, so
     * b is never reached.
     */
    private List<CacheFieldData> getListCacheBasefield(String pId, int pMaxSize, List<String> pValues) {
        List<CacheFieldData> mCache = new ArrayList<>();
        List<CacheFieldData> mCacheTmp = null;
        if (mFieldCache != null) {
            mCacheTmp = mFieldCache.get(pId);
        }
        Iterator<String> iterator;
        int i2, mCount;
        CacheFieldData mData;
        String mvalue;
        if (pValues != null) {
            for (iterator = pValues.iterator(); iterator.hasNext(); ) {
                mvalue = iterator.next();
                mData = new CacheFieldData(mvalue, "");
                mCache.add(mData);
            }
        }
        if (mCacheTmp != null) {
            i2 = 0;
            mCount = mCache.size();
            // The loop counts examined cache entries, not added ones, so the result can hold fewer
            // than pMaxSize items.
            for (int i = mCount; i < pMaxSize; i++) {
                if (i2 < mCacheTmp.size()) {
                    mData = mCacheTmp.get(i2);
                    if (!pValues.contains(mData.value)) {
                        mCache.add(mData);
                    }
                    i2++;
                }
            }
        }
        return mCache;
    }

    
    /**
     * Keeps the last two dot-separated segments of a braced path. Example: "{grp.sub.x}" splits
     * into "{grp", "sub", "x}" and gives "{sub.x}"; "{grp.x}" gives "{grp.x}" because the stray
     * brace is removed before one is prepended. A path without a dot gives "".
     */
    private String getLocalPathOfDataToFind(String pString) {
        String[] localStringArray = pString.split("\\.");
        StringBuilder mBuilder = new StringBuilder("");
        if (localStringArray.length > 1) {
            int mIndex = localStringArray.length - 2;
            if (localStringArray[mIndex] != null) {
                int mIndex2 = localStringArray.length - 1;
                if (localStringArray[mIndex2] != null) {
                    mBuilder.append("{" + localStringArray[mIndex].replace("{", "") + "." + localStringArray[mIndex2]);
                }
            }
        }
        return mBuilder.toString();
    }

    
    /**
     * Collects current values of fields whose paths match any prefix in pDesc, recursing into
     * containers with the container's binding path so nested paths are compared after that prefix.
     */
    private void getRecursivActualValuesInForm(String pCur, FieldDataList pData, List<String> pDesc, List<FormUnit> pArray, String pBinding) {
        if (pArray == null) {
            return;
        }
        // Offset past "binding." so the prefix test starts at the field's local part. Example:
        // binding "grp" gives 4, so path "grp.name" matches id "name".
        int mStartExcluded = pBinding == null ? 0 : pBinding.length() + 1;
        for (Iterator<FormUnit> iterator = pArray.iterator(); iterator.hasNext(); ) {
            FieldData mData;
            FormUnit mBase = iterator.next();
            if ((mBase instanceof BaseField)) {
                BaseField mBaseField = (BaseField) mBase;

                if ((mBaseField instanceof AttachmentField)) {
                    // attachment fields are skipped
                } else if ((mBaseField instanceof ContainerField)) {
                    ContainerField mContainer = (ContainerField) mBaseField;


                    getRecursivActualValuesInForm(pCur, pData, pDesc, mContainer.getChildren(), mContainer.getBinding().path);
                } else {
                    String mPath = mBaseField.getBinding().path;
                    boolean show = false;

                    for (String descId : pDesc) {
                        // The field being edited (pCur) is never returned, even though its id is
                        // the first prefix in the list.
                        if (mPath.startsWith(descId, mStartExcluded) && !mPath.equals(pCur)) {
                            show = true;
                            break;
                        }
                    }


                    // Hidden-but-kept fields count as well; applyFieldData(false) pushes the
                    // control's content into the data before reading, so the value reflects
                    // unsaved edits.
                    if ((show) && (mBaseField.isVisibleOrHidden())) {
                        mBaseField.applyFieldData(false);
                        mData = mBase.readValue2();
                        if (mData == null) {
                            mData = mBase.getFieldData();
                        }
                        if (mData != null) {
                            // The returned data's Id is overwritten with the full binding path so
                            // callers can tell nested fields apart.
                            mData.Id = mPath;
                            pData.add(mData);
                        }
                    }
                }
            }
        }
    }


    /**
     * Returns a copy of the four-character state with one slot changed: Visible at 0, ReadOnly at
     * 1, Mandatory at 2, Valid at 3. true writes '1', false '0', null '-'. An initial value of the
     * wrong length is replaced by "----"; for example ReadOnly true on a fresh field gives "-1--".
     */
    private String getStateValue(FieldState pState, Boolean pValue, String pInitialValue) {
        StringBuilder sb = null;
        if ((pInitialValue == null) || (pInitialValue.length() != 4)) {
            sb = new StringBuilder(sDefaultInternalState);
        } else {
            sb = new StringBuilder(pInitialValue);
        }
        char mChar = pValue == null ? '-' : pValue ? '1' : '0';
        switch (pState) {
            default:
                break;
            case Visible:
                sb.setCharAt(0, mChar);
                break;
            case ReadOnly:
                sb.setCharAt(1, mChar);
                break;
            case Mandatory:
                sb.setCharAt(2, mChar);
                break;
            case Valid:
                sb.setCharAt(3, mChar);
        }
        return sb.toString();
    }

    
    private boolean getWantGPSTracker() {
        return this.mWantGPSTracker;
    }

    
    /**
     * Produces a list whose first entry is the recent-value cache JSON or "", the second the
     * internal edited data JSON (without the queue) or "", the third the field values JSON, plus a
     * fourth entry with the workflow save result only when the workflow manager added items.
     */
    private List<String> internalGetJsonResult(HashMap<String, List<FieldPlaceholder>> pPlaceHolder, int pTypeId) throws IOException {
        List<String> mResult = new ArrayList<String>();
        HashMap<String, Object> mItem = new HashMap<String, Object>();
        HashMap<String, List<CacheFieldData>> mCache = new HashMap<String, List<CacheFieldData>>();
        ArrayList<FieldData> mData = new FieldDataList();
        FieldData mFieldData;
        for (Iterator<FormUnit> iterator = this.mRootManagers.iterator(); iterator.hasNext(); ) {
            FormUnit mFieldTmp = iterator.next();
            boolean isVisible = true;
            if (mFieldTmp instanceof BaseField) {
                isVisible = ((BaseField) mFieldTmp).isVisibleOrHidden();
            }
            if (isVisible) {
                mFieldData = mFieldTmp.readValue2();
                if (mFieldData == null) {
                    mFieldData = mFieldTmp.getFieldData();
                }
                // Cache entries are built even when the field has no data, because containers
                // recurse into their children regardless.
                populateDicoCache(mFieldTmp, mFieldData, mCache);
                if (mFieldData != null) {
                    mData.add(mFieldData);
                    if (pPlaceHolder != null) {
                        recursivPopulateStringExtractDico(mFieldData, mFieldTmp, "", pPlaceHolder);
                    }
                }
            }
        }
        ObjectMapper mMapper = JsonMapperProvider.getWriterMapper();
        // An empty string keeps the slot so consumers can rely on fixed positions in the result
        // list.
        if (!mCache.isEmpty()) {
            String  stringCoupe = mMapper.writeValueAsString(mCache);
            mResult.add(stringCoupe);
        } else {
            mResult.add("");
        }
        if ((this.mInternalEditedData != null) && (!this.mInternalEditedData.isEmpty())) {
            ArrayList<FieldData> mDatalist = new FieldDataList();

            for (FieldData mFieldData2 : this.mInternalEditedData.values()) {
                // The queue is held back in mQueue rather than serialized here; getQueue exposes
                // it after this call.
                if (StringHelper.equalsIgnoreEmpty(mFieldData2.Id, "queue.(task)")) {
                    this.mQueue = (ContainerFieldData) mFieldData2;
                } else {
                    mDatalist.add(mFieldData2);
                }
            }


            if (!mDatalist.isEmpty()) {
                String stringCoupe = mMapper.writeValueAsString(mDatalist);
                mResult.add(stringCoupe);
            } else {
                mResult.add("");
            }
        } else {
            mResult.add("");
        }
        String mResultString = mMapper.writeValueAsString(mData);
        mResult.add(mResultString);
        int i = 0;
        if (this.mWorkflowManager != null) {
            i = this.mWorkflowManager.saveData(mItem, pTypeId);
        }
        // The workflow count is appended only together with new item data, so the list has three
        // or four entries.
        if (!mItem.isEmpty()) {
            this.mItemData = mItem;
            mResult.add(String.valueOf(i));
        }
        return mResult;
    }

    
    /**
     * QC scripts take priority: when a form has a QC script object or any child QC scripts, they
     * go to a ScriptInterpreter and any plain script is ignored. Otherwise a plain script runs in
     * BeanShell with this manager bound as "form".
     */
    private void parseScript(Form pForm) {
        String mDefaultScript = pForm.getScript();
        String mQCchildQcScriptObj = pForm.getQcScriptObj();
        HashMap<String, String> mchildQcScriptObj = pForm.getChildQcScriptObj();
        if ((mQCchildQcScriptObj != null) || (mchildQcScriptObj != null && mchildQcScriptObj.size() > 0)) {
            ScriptInterpreter si = new ScriptInterpreter(this);
            List<ScriptData> mQCScripts = new ArrayList<ScriptData>();
            if (mQCchildQcScriptObj != null) {
                ScriptData sd = new ScriptData().parse(mQCchildQcScriptObj);
                mQCScripts.add(sd);
            }
            if (mchildQcScriptObj != null) {
                for (String t : mchildQcScriptObj.values()) {
                    ScriptData sd2 = new ScriptData().parse(t);
                    mQCScripts.add(sd2);
                }
            }
            si.setScripts(mQCScripts);
            this.mFormContext.setScriptInfo(si);
        } else if (mDefaultScript != null) {
            // eval runs before setScriptInfo, so controllers and callbacks the script registers
            // through form.addController and addControllerCallback are already in the tables
            // handed to the form context.
            Interpreter mInterpreter = new Interpreter();
            try {
                mInterpreter.set("form", this);
                mInterpreter.getNameSpace().importPackage("java.text");
                mInterpreter.getNameSpace().importPackage("com.c2s.formlib.core");
                mInterpreter.eval(mDefaultScript);
                this.mFormContext.setScriptInfo(mInterpreter, this.mControllerTable, this.mControllerCallbackTable);
            } catch (EvalError mError) {
                // On an evaluation error the message is logged and no script info is set for the
                // form.
                LoggerRegistry.getLogger().logEvent("FormManager", mError.getMessage(), 0, 9500);
            }
        }
    }

    
    /**
     * Fills pCache with recent-value lists for fields that keep history: autocomplete text,
     * notification targets and action fields. Containers are handled by recursing over their
     * children with each child's own field data before the type checks.
     */
    private void populateDicoCache(FormUnit pMgr, FieldData pData, HashMap<String, List<CacheFieldData>> pCache) {
        String mValue;
        String mId;
        if ((pMgr instanceof ContainerField)) {
            ContainerField mCont = (ContainerField) pMgr;
            for (FormUnit mF : mCont.getChildren()) {
                FieldData mData = mF.getFieldData();
                populateDicoCache(mF, mData, pCache);
            }
        }
        if ((pMgr instanceof AutoCompleteFieldItem)) {
            EditDesc desc = (EditDesc) pMgr.getFieldDesc();
            // A non-positive lruCount turns history off for the field, and a field without data
            // adds no cache entry.
            if ((desc.lruCount <= 0) || (pData == null)) {
                return;
            }
            mId = ((AutoCompleteFieldItem) pMgr).getFullId();
            mValue = ((StringFieldData) pData).Value;
            if (TextUtils.isEmpty(mValue)) {
                return;
            }
            List<CacheFieldData> mCache = getListCacheBasefield(mId, desc.lruCount, Arrays.asList(new String[]{mValue}));
            pCache.put(mId, mCache);
        } else if ((pMgr instanceof NotificationField)) {
            NotificationDesc desc = (NotificationDesc) pMgr.getFieldDesc();
            if ((desc.lruCount <= 0) || (pData == null)) {
                return;
            }
            mId = ((NotificationField) pMgr).getFullId();
            List<String> mValues = new ArrayList<>();
            NotificationData mNotificationData = ((NotificationFieldData) pData).Value;
            if ((mNotificationData == null) || (mNotificationData.getSelectedTargets() == null)) {
                return;
            }
            // The selected targets are stored as one string, so a whole target selection is one
            // history item.
            mValue = mNotificationData.getStrSelectedTargets();
            if (!TextUtils.isEmpty(mValue)) {
                mValues.add(mValue);
            }
            if (mValues.size() <= 0) {
                return;
            }
            List<CacheFieldData> mCache = getListCacheBasefield(mId, desc.lruCount, mValues);
            pCache.put(mId, mCache);
        } else if ((pMgr instanceof ActionFormField) &&
                (pData != null)) {
            // Action fields are stored as the full JSON of their data, not the display text, so
            // history entries can be restored as complete values; lruCount is not checked here.
            if (!TextUtils.isEmpty(pData.asDisplayString(pMgr))) {
                ActionFieldDesc desc = (ActionFieldDesc) pMgr.getFieldDesc();
                mId = ((ActionFormField) pMgr).getFullId();
                try {
                    List<String> list = new ArrayList<>();
                    ObjectMapper mapper = JsonMapperProvider.getMapper();
                    list.add(mapper.writeValueAsString(pData));
                    List<CacheFieldData> mCache = getListCacheBasefield(mId, desc.lruCount, list);
                    pCache.put(mId, mCache);
                } catch (Exception e) {
                    CrashLogger.getInstance().logDebug(mTag, "Erreur dans la s\u00e9rialisation des valeurs d'ActionField");
                }
            }
        }
    }

    
    private void prepareResultSet(ResultSet pResultSet, FormUnit pMgr) {
        ItemType mType = pMgr.getFieldDesc().getFieldType();
        if ((mType == ItemType.Attachment) || (mType == ItemType.Photo) ||
                (mType == ItemType.Signature) || (mType == ItemType.Draw)) {
            for (AttachmentItem eAttachmentItemData : ((AttachmentField) pMgr).getAttachments()) {
                if (eAttachmentItemData.getData().DistantUri == null) {
                    pResultSet.addMetadatasByAttachment(eAttachmentItemData.getData().Id, eAttachmentItemData.getData());
                }
            }
        } else if (mType == ItemType.TodoList) {
            TodoListFieldUnit mField = (TodoListFieldUnit) pMgr;
            for (AttachmentItemData mA : mField.getAttachments()) {
                if (mA.DistantUri == null) {
                    pResultSet.addMetadatasByAttachment(mA.Id, mA);
                }
            }
        } else if ((pMgr instanceof ContainerField)) {
            ContainerField mCont = (ContainerField) pMgr;
            for (FormUnit mF : mCont.getChildren()) {
                prepareResultSet(pResultSet, mF);
            }

        }
    }

    
    /**
     * Sets the display string of this field's data on every placeholder registered under any of
     * four key forms, then repeats for container children with the descriptor-based path as their
     * prefix.
     */
    private void recursivPopulateStringExtractDico(FieldData pData, FormUnit pMgr, String pBinding, HashMap<String, List<FieldPlaceholder>> pMap) {
        String mBindingForData = pMgr.getFieldDesc().binding;
        String mBindingId = pData.Id;
        if (mBindingForData == null) {
            mBindingForData = mBindingId;
        }
        String mBindingIdLower = null;
        String mKey = null;
        String mKeyLower = null;
        String mLocalKeyLower = null;
        // Top-level example: data id "x" and descriptor binding "bx" give keys "{x}", "{x}" again
        // and "[bx]", and children would get the prefix "bx".
        if (TextUtils.isEmpty(pBinding)) {
            mBindingId = "{" + mBindingId + "}";
            mBindingIdLower = mBindingForData;
            mBindingForData = "[" + mBindingForData + "]";
            mKeyLower = mBindingId;
            mLocalKeyLower = mKeyLower;
        } else {
            // Nested example with prefix "grp": keys "{grp.x}", "{bx}", the last two segments
            // "{grp.x}" and "[grp.bx]", and children get the prefix "grp.bx".
            mBindingId = "{" + pBinding + "." + mBindingId + "}";
            mBindingIdLower = pBinding + "." + mBindingForData;
            mKeyLower = "{" + mBindingForData + "}";
            mBindingForData = "[" + pBinding + "." + mBindingForData + "]";
            mLocalKeyLower = getLocalPathOfDataToFind(mBindingId);

        }
        List<FieldPlaceholder> lstFiledGary = null;
        // Lists are updated in place, so the put that follows stores the same list object back
        // under the same key.
        if (pMap.containsKey(mBindingId)) {
            mKey = pData.asDisplayString(pMgr);
            lstFiledGary = pMap.get(mBindingId);
            for (FieldPlaceholder p : lstFiledGary) {
                p.value = mKey;
            }

            pMap.put(mBindingId, lstFiledGary);
        }
        if (pMap.containsKey(mKeyLower)) {
            mKey = pData.asDisplayString(pMgr);
            lstFiledGary = pMap.get(mKeyLower);
            for (FieldPlaceholder p : lstFiledGary) {
                p.value = mKey;
            }
            pMap.put(mKeyLower, lstFiledGary);
        }
        if (pMap.containsKey(mLocalKeyLower)) {
            mKey = pData.asDisplayString(pMgr);
            lstFiledGary = pMap.get(mLocalKeyLower);
            for (FieldPlaceholder p : lstFiledGary) {
                p.value = mKey;
            }
            pMap.put(mLocalKeyLower, lstFiledGary);
        }
        if (pMap.containsKey(mBindingForData)) {
            mKey = pData.asDisplayString(pMgr);
            lstFiledGary = pMap.get(mBindingForData);
            for (FieldPlaceholder p : lstFiledGary) {
                p.value = mKey;
            }
            pMap.put(mBindingForData, lstFiledGary);
        }
        if ((pMgr instanceof ContainerField)) {
            ContainerField mBaseField = (ContainerField) pMgr;
            for (FormUnit mF : mBaseField.getChildren()) {
                FieldData mData = mF.readValue2();
                if (mData != null) {
                    // Children with no current value are skipped, so their placeholders keep
                    // whatever value they had.
                    recursivPopulateStringExtractDico(mData, mF, mBindingIdLower, pMap);
                }
            }
        }
    }


    
    private void setInvalidErrorMessage(String pError) {
        this.mInvalidErrorMessage = pError;
    }

    /**
     * Dispatches a script call by module id. With no target the module's static method runs; with
     * a target of the matching type its instance method runs. Module 4 is static only, and 6 and
     * 11 both go to LongValue.
     */
    @Override
    public Value CallExternal(ExternalCallInfo pCallInfo,
                              Value pParameter,
                              List<Value> pValue) {
        int i = pCallInfo.moduleId;
        switch (i) {
            case 1:
                // For module 1 the target's wrapped value, not the target itself, must be
                // ScriptFunctions.
                if (pParameter == null) {
                    return FormContext.StaticCall(pCallInfo.methodId, pValue);
                } else if ((pParameter.getValue() instanceof ScriptFunctions)) {
                    return ((ScriptFunctions) pParameter.getValue()).Call(pCallInfo.methodId, pValue);
                }
                break;
            case 2:
                if (pParameter == null) {
                    return StringValue.invokeStatic(pCallInfo.methodId, pValue);
                } else if ((pParameter instanceof StringValue)) {
                    return ((StringValue) pParameter).invoke(pCallInfo.methodId, pValue);
                }
                break;
            case 3:
                if (pParameter == null) {
                    return DateValue.invokeStatic(pCallInfo.methodId, pValue);
                } else if ((pParameter instanceof DateValue)) {
                    return ((DateValue) pParameter).invoke(pCallInfo.methodId, pValue);
                }
                break;
            case 4:
                if (pParameter == null) {
                    return MathFunctions.callFunction(pCallInfo.methodId, pValue);
                }
                break;
            case 5:
                if (pParameter == null) {
                    return ListValue.invokeStatic(pCallInfo.methodId, pValue);
                } else if ((pParameter instanceof ListValue)) {
                    return ((ListValue) pParameter).invoke(pCallInfo.methodId, pValue);
                }
                break;
            case 7:
                if (pParameter == null) {
                    return ChoiceListValue.invokeStatic(pCallInfo.methodId, pValue);
                } else if ((pParameter instanceof ChoiceListValue)) {
                    return ((ChoiceListValue) pParameter).invoke(pCallInfo.methodId, pValue);
                }
                break;
            case 8:
                if (pParameter == null) {
                    return ChoiceValue.invokeStatic(pCallInfo.methodId, pValue);
                } else if ((pParameter instanceof ChoiceValue)) {
                    return ((ChoiceValue) pParameter).invoke(pCallInfo.methodId, pValue);
                }
                // Module 8 returns Value.NULL when the target type does not match, while the other
                // modules return Java null in that case.
                return Value.NULL;
            case 9:
                if (pParameter == null) {
                    Log.d("DEBUG", "CallExternal: Static method of QCSPattern");
                    return RegexCompiler.callStatic(pCallInfo.methodId, pValue);
                } else if ((pParameter instanceof RegexCompiler)) {
                    Log.d("DEBUG", "CallExternal: Member method of QCSPattern");
                    return ((RegexCompiler) pParameter).invoke(pCallInfo.methodId, pValue);
                }
                break;
            case 10:
                if (pParameter == null) {
                    Log.d("DEBUG", "CallExternal: Static method of QCSMatcher");
                    return RegexMatcher.callStatic(pCallInfo.methodId, pValue);
                } else if ((pParameter instanceof RegexMatcher)) {
                    Log.d("DEBUG", "CallExternal: Member method of QCSMatcher");
                    return ((RegexMatcher) pParameter).invoke(pCallInfo.methodId, pValue);
                }
                break;
            case 6:
            case 11:
                if (pParameter == null) {
                    return LongValue.callStatic(pCallInfo.methodId, pValue);
                } else if ((pParameter instanceof LongValue)) {
                    return ((LongValue) pParameter).invoke(pCallInfo.methodId, pValue);
                }
                break;
            case 12:
                if (pParameter == null) {
                    return IntValue.callStatic(pCallInfo.methodId, pValue);
                } else if ((pParameter instanceof IntValue)) {
                    return ((IntValue) pParameter).invoke(pCallInfo.methodId, pValue);
                }
                break;
            case 15:
                if (pParameter == null) {
                    return DoubleValue.callStatic(pCallInfo.methodId, pValue);
                } else if ((pParameter instanceof DoubleValue)) {
                    return ((DoubleValue) pParameter).invoke(pCallInfo.methodId, pValue);
                }
                break;

        }
        return null;
    }

    public void CallQCScript(ScriptInterpreter pInterpreter, String pScriptName) {
    }

    
    /**
     * Controllers are keyed by name; a second registration under the same name replaces the first.
     */
    public void addController(String pName, Controller pController) {
        this.mControllerTable.put(pName, pController);
    }


    public void addControllerCallback(String pName, ControllerCallback pCallback) {
        this.mControllerCallbackTable.put(pName, pCallback);
    }

    
    public void calculateTabWidth() {
        if (this.mHeader != null) {
            this.mHeader.calculateTabWidth();
        }
    }

    
    /**
     * Returns -1 when no cache map exists, 0 when the key or value is not found, else the
     * remaining list size, which can also be 0. Only the first matching entry is removed, and the
     * loop stops right after removal.
     */
    public int deleteThisElementCacheForBasefield(String pKey, String pvalue) {
        if (this.mFieldCache != null) {
            List<CacheFieldData> mList = this.mFieldCache.get(pKey);
            if (mList != null && mList.size() > 0)
                for (CacheFieldData mBase : mList) {
                    if (mBase.value.compareTo(pvalue) == 0) {
                        mList.remove(mBase);
                        this.mFieldCache.put(pKey, mList);
                        return mList.size();
                    }
                }
            return 0;
        }
        return -1;
    }

    
    /**
     * Removes the first queued entry whose id and string value match. Returns true when there is
     * no queue at all or after a removal, and false only when the queue exists but holds no match;
     * an emptied queue entry is dropped from the internal data.
     */
    public boolean dequeue(String pType, String pValue) {
        if (this.mInternalEditedData == null) {
            return true;
        }
        FieldData fData = mInternalEditedData.get("queue.(task)");
        if (fData == null) {
            return true;
        }
        ContainerFieldData mData = (ContainerFieldData) fData;
        ArrayList<FieldData> mList = mData.Value;
        if (mList == null) {
            return true;
        }
        int i = 0;
        FieldData mDatatmp;
        // The index i advances with the iterator, so remove(i) targets the matched element; every
        // entry is cast to StringFieldData.
        for (Iterator<FieldData> iterator = mList.iterator(); iterator.hasNext(); i++) {
            mDatatmp = iterator.next();
            if ((StringHelper.equalsIgnoreEmpty(mDatatmp.Id, pType))
                    && (StringHelper.equalsIgnoreEmpty(((StringFieldData) mDatatmp).Value, pValue))) {
                mData.Value.remove(i);
                if (mData.Value.size() == 0) {
                    this.mInternalEditedData.remove("queue.(task)");
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    
    /**
     * Appends the given entries to the "queue.(task)" container, creating it under the label
     * "queue" when absent. Null or empty input is refused with false.
     */
    public boolean enqueue(ContainerFieldData pData) {
        if ((pData == null) || (pData.Value == null) || (pData.Value.size() == 0)) {
            return false;
        }
        if (mInternalEditedData == null) {
            this.mInternalEditedData = new HashMap<>();
        }
        FieldData fData = mInternalEditedData.get("queue.(task)");
        if (fData == null) {
            ContainerFieldData mData = new ContainerFieldData("queue.(task)", "queue", ItemType.Group, pData.Value);
            mInternalEditedData.put("queue.(task)", mData);
        } else {
            ContainerFieldData mData = (ContainerFieldData) fData;
            if (mData.Value == null) {
                mData.Value = pData.Value;
            } else {
                mData.Value.addAll(pData.Value);
            }
        }
        return true;
    }


    
    /**
     * Sends an open-form request to the host instead of queueing it. The type must start with
     * "OpenForm:" or "OpenFormOnValidating:" (case ignored) and the activity must implement
     * IHostFormService, otherwise false is returned.
     */
    public boolean enqueue(String pType, String pFunction) {
        boolean bForm = StringHelper.startsWithIgnoreCase(pType, "OpenFormOnValidating:");
        boolean bForm2 = StringHelper.startsWithIgnoreCase(pType, "OpenForm:");
        // The two prefixes cannot both match, because "OpenFormOnValidating:" has 'O' where
        // "OpenForm:" has its colon.
        if (!bForm && !bForm2)
            return false;
        if (!(getActivity() instanceof IHostFormService)) {
            return false;
        }
        IHostFormService hostService = (IHostFormService) getActivity();
        boolean openform = bForm2;
        // skip the "OpenForm:" or "OpenFormOnValidating:" prefix
        int startIndex = openform ? 9 : 21;
        // Example: "OpenForm:A, B" drops the 9-character prefix, leaving "A, B", which
        // forFormNames turns into entries for A and B.
        String formNames = pType.substring(startIndex);
        ArrayList<StringFieldData> mList = forFormNames(openform, formNames, pFunction);
        HostFormServiceRequest request = new HostFormServiceRequest(112, mList);
        hostService.callService(request);
        return true;
    }

    
    /**
     * Queue-based variant: it stores open-form entries under "queue.(task)" and hands the first
     * new or matching entry to executeFromQueue. It returns false before loading completes or for
     * any other type.
     */
    public boolean enqueueOld(String pType, String pFunction) {
        if (!mLoadingComplete) {
            return false;
        }
        boolean bForm = StringHelper.startsWithIgnoreCase(pType, "OpenFormOnValidating:");
        boolean bForm2 = StringHelper.startsWithIgnoreCase(pType, "OpenForm:");
        if (bForm || bForm2) {
            boolean openform = bForm2;
            int startIndex = openform ? 9 : 21;
            String formNames = pType.substring(startIndex);
            if (mInternalEditedData == null) {
                this.mInternalEditedData = new HashMap<>();
            }
            FieldData fData = this.mInternalEditedData.get("queue.(task)");
            if (fData == null) {
                ArrayList<StringFieldData> mList = forFormNames(openform, formNames, pFunction);
                FieldDataList mDatalist = new FieldDataList();
                mDatalist.addAll(mList);
                ContainerFieldData mData = new ContainerFieldData("queue.(task)", "queue", ItemType.Group, mDatalist);
                this.mInternalEditedData.put("queue.(task)", mData);
                // A new queue gets all parsed names, and only the first one is passed on; an empty
                // name list passes null.
                return executeFromQueue(openform, mList.isEmpty() ? null : mList.get(0));
            }
            ContainerFieldData mData = (ContainerFieldData) fData;
            if (mData.Value == null) {
                ArrayList<StringFieldData> mList = forFormNames(openform, formNames, pFunction);
                FieldDataList mDatalist = new FieldDataList();
                mDatalist.addAll(mList);
                mData.Value = mDatalist;
                return executeFromQueue(openform, mList.isEmpty() ? null : mList.get(0));
            }
            StringFieldData mltFirstElement = null;
            // An existing entry whose id equals the full type string gets the new function as its
            // value and is passed on instead of adding duplicates.
            for (FieldData mD : mData.Value) {
                if (StringHelper.equalsIgnoreEmpty(mD.Id, pType)) {
                    mltFirstElement = ((StringFieldData) mD);
                    mltFirstElement.Value = pFunction;
                    return executeFromQueue(openform, mltFirstElement);
                }
            }
            ArrayList<StringFieldData> mList = forFormNames(openform, formNames, pFunction);
            mData.Value.addAll(mList);
            return executeFromQueue(openform, mList.isEmpty() ? null : mList.get(0));
        }
        return false;
    }


    
    /**
     * The location provider is created only for editable forms that asked for GPS;
     * mLoadingComplete is set only after the loaded event, so handlers of that event still see
     * loading as unfinished.
     */
    public void finishLoading(boolean pFirstCall) {
        if ((!this.mReadOnly) && (getWantGPSTracker())) {
            this.mLocationManager = new LocationProvider(this);
        }
        onFinishedLoading(pFirstCall);
        this.mLoadingComplete = true;
    }

    
    /**
     * Runs the event synchronously on the calling thread and returns the same args so callers can
     * read cancellation and results set by handlers.
     */
    public FormManagerEventArgs fireEventOnUIThread(int pEvent, boolean pFirstCall) {
        FormManagerEventArgs eArgs = new FormManagerEventArgs();
        eArgs.mFormManager = this;
        eArgs.mFirstTime = pFirstCall;
        onEvent(pEvent, eArgs, pFirstCall);
        return eArgs;
    }

    
    public Activity getActivity() {
        return this.mActivity;
    }

    
    /**
     * Returns current values of fields matching the given descriptors, with pCur added first as a
     * prefix. Descriptor ids are lowercased and a trailing "*" is dropped, so "addr*" matches any
     * path part starting with "addr".
     */
    public FieldDataList getActualValuesInForm(String pCur, List<FieldDesc> pDesc) {
        FieldDataList mData = new FieldDataList();
        List<String> mDescId = new ArrayList<>();
        FieldDesc mF;
        mDescId.add(pCur);
        if (pDesc != null) {
            for (Iterator<FieldDesc> iterator = pDesc.iterator(); iterator.hasNext(); ) {
                mF = iterator.next();
                String mId = mF.id;
                if (mId != null) {
                    if (mId.endsWith("*")) {
                        mId = mId.substring(0, mId.length() - 1);
                    }
                    mDescId.add(mId.toLowerCase(Locale.ROOT));
                }
            }

        }
        getRecursivActualValuesInForm(pCur, mData, mDescId, this.mRootManagers, null);
        return mData;
    }

    
    public HashMap<String, List<CacheFieldData>> getAllFieldCache() {
        return this.mFieldCache;
    }

    
    /**
     * Returns the stored binding value for the descriptor's binding, or null when there is no
     * binding JSON, it fails to parse, or the key is absent.
     */
    public String getBindingValueFor(FieldDesc pb) {
        if (mDicoBindingValue == null) {
            if (TextUtils.isEmpty(this.mBindingValue)) {
                return null;
            }
            TypeReference<HashMap<String, String>> localTypeReference = new TypeReference<HashMap<String, String>>() {
            };
            try {
                this.mDicoBindingValue = JsonMapperProvider.getMapper().readValue(this.mBindingValue, localTypeReference);
            } catch (IOException mException) {
                this.mDicoBindingValue = null;
                CrashLogger.getInstance().logThrowable(mTag, "Erreur de deserialisation des donn\u00e9es de binding ", mException);
            }
            if (mDicoBindingValue == null) {
                return null;
            }
        }
        return mDicoBindingValue.get(pb.binding);
    }


    
    public List<CacheFieldData> getCacheForBasefield(String pKey) {
        if (this.mFieldCache != null) {
            return mFieldCache.get(pKey);
        }
        return null;
    }

    
    /**
     * Expects a lowercase key because the map's keys were lowercased in the constructor.
     */
    public Object getDeepLinkInjectedData(String pKey) {
        if (mParamsFromDeepLinkLowerCased == null)
            return null;
        return mParamsFromDeepLinkLowerCased.get(pKey);
    }

    
    public Form getForm() {
        return this.mForm;
    }

    
    public FormContext getFormContext() {
        return mFormContext;
    }

    
    /**
     * Without a finder the activity must be a FragmentActivity holding a fragment tagged
     * "SupportFormFragment".
     */
    public IActivityItemManagerDispatchResult getFormFragment() {
        if (this.mFormFragmentFinder == null) {
            return (IActivityItemManagerDispatchResult) ((FragmentActivity) this.mActivity).getSupportFragmentManager()
                    .findFragmentByTag("SupportFormFragment");
        }
        return mFormFragmentFinder.getFormFragment();
    }

    
    public LocationProvider getGeolocationManager() {
        return this.mLocationManager;
    }

    
    public CustomFormHeader getHeader() {
        return this.mHeader;
    }

    
    /**
     * Asks the host service for its event listener; returns null when the activity does not
     * implement IHostFormService.
     */
    public IHostEventsFormManager getHostFinishLoadForm() {
        if (getActivity() instanceof IHostFormService) {
            IHostFormService localhost = (IHostFormService) getActivity();
            return (IHostEventsFormManager) localhost.callService(new HostFormServiceRequest(104, null));
        }
        return null;
    }

    
    /**
     * Starts from the localized generic message and appends the stored detail after a space when
     * there is one.
     */
    public String getInvalidErrorMessage() {
        String mError = BaseApplication.getInstance().getString(StringRes.invalid_form_message);
        if (!TextUtils.isEmpty(mInvalidErrorMessage)) {
            mError = mError + " " + mInvalidErrorMessage;
        }
        return mError;
    }

    
    public HashMap<String, Object> getItemData() {
        return this.mItemData;
    }

    /**
     * Checked exceptions from serialization are wrapped in RuntimeException; runtime exceptions
     * pass through unchanged.
     */
    public List<String> getJsonResult(HashMap<String, List<FieldPlaceholder>> pPlaceHolder, int pTypeId) {
        List<String> mResult = null;
        try {
            mResult = internalGetJsonResult(pPlaceHolder, pTypeId);
        } catch (RuntimeException mException) {
            throw mException;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return mResult;
    }

    
    public BaseField getManager(String pKey) {
        return this.mFormContext.scope.getBaseField(pKey);
    }


    
    public int getNbMaxAttachmentForForm() {
        return mNbMaxAttachment;
    }


    
    /**
     * Reflects the queue as captured by the latest internalGetJsonResult call, or null before any
     * such call.
     */
    public ContainerFieldData getQueue() {
        return this.mQueue;
    }

    
    /**
     * Collects attachment metadata from all root fields into a new ResultSet tagged with the
     * action and the activity ids.
     */
    public ResultSet getResult(int pAction) {
        ResultSet mResult = new ResultSet();
        mResult.setAction(pAction);
        mResult.setActivityId(mActivityId);
        mResult.setParentActivityId(mParentActivityId);
        for (FormUnit mF : this.mRootManagers) {
            prepareResultSet(mResult, mF);
        }
        return mResult;
    }

    
    public List<FormUnit> getRootManagers() {
        return this.mRootManagers;
    }


    
    public boolean getShowAskPermission() {
        return this.mShowAkPermission;
    }

    
    public String getTemplateId() {
        return this.mTemplateId;
    }

    
    public CustomFormHeader getViewHeader() {
        return this.mHeader;
    }

    
    public ViewGroup getViewParent() {
        return this.mRoot;
    }

    
    public FormWorkflowManager getWorkflowManager() {
        return this.mWorkflowManager;
    }

    
    /**
     * Restores internal data saved earlier. Entries labelled "state" and "ds" are applied to the
     * field named by the id before its last dot (for example "a.b.(state)" gives "a.b"); entries
     * labelled "queue" are appended to the task queue. Entries whose field is not found are
     * ignored.
     */
    public void initInternalFieldData(List<FieldData> pList) {
        if (pList == null) {
            return;
        }
        for (FieldData mData : pList) {
            if (mData.Label.compareTo("state") == 0) {
                // An index of 0 (id starting with a dot) or -1 (no dot) is skipped, since no field
                // key would remain.
                int mIndex = mData.Id.lastIndexOf(".");
                if (mIndex > 0) {
                    String mKey = mData.Id.substring(0, mIndex);
                    BaseField mBase = this.mFormContext.scope.getBaseField(mKey);
                    if (mBase != null) {
                        this.mFormContext.setState(mBase, ((StringFieldData) mData).Value);
                    }
                }
            } else if (mData.Label.compareTo("ds") == 0) {
                DataSourceFieldData mDatakey = (DataSourceFieldData) mData;
                int mIndex = mData.Id.lastIndexOf(".");
                if (mIndex > 0) {
                    String mKey = mData.Id.substring(0, mIndex);
                    BaseField mBase = this.mFormContext.scope.getBaseField(mKey);
                    if (mBase != null) {
                        mBase.setReferencedValues(new DataSourceValue(mDatakey.SchemaId, mDatakey.InstanceId, mDatakey.Code, mDatakey.Title, mDatakey.Value));
                    }
                }
            } else if (mData.Label.compareTo("queue") == 0) {
                ContainerFieldData mDatakey = (ContainerFieldData) mData;
                enqueue(mDatakey);
            }
        }
    }

    
    /**
     * Reassigns the form inputs and reruns initialisation on the same instance; the existing
     * FormContext is kept and the root field units are not rebuilt here.
     */
    public void initialisation(Activity pContext, Form pForm, Data pAdditionalData, String pBindingValue, String pFormValue, Map<String, ControlViewData> pPlugins, boolean pReadOnly, String pActivityId, String pParentActivityId, boolean pDuplicate, WorkflowData pDefaultMessage) {
        this.mActivity = pContext;
        this.mForm = pForm;
        this.mAdditionalData = pAdditionalData;
        this.mBindingValue = pBindingValue;
        this.mReadOnly = pReadOnly;
        this.mActivityId = pActivityId;
        this.mParentActivityId = pParentActivityId;
        this.mDuplicate = pDuplicate;
        initialisation(pFormValue, pPlugins, pDefaultMessage);
    }

    
    /**
     * Order matters: the form value is parsed (null when empty or unparsable), the workflow
     * manager is set up for workflow forms, deep-link data is injected into the form, the
     * FormContext is created once, then plugins and scripts are attached.
     */
    public void initialisation(String pFormValue, Map<String, ControlViewData> pPlugins, WorkflowData pDefaultMessage) {
        ObjectNode oNode = stringToObjectNode(pFormValue);
        if (this.mForm.formtype == Form.FORMTYPE_WORKFLOW) {
            String s = FormWorkflowManager.extractWorkflowJson(oNode);
            this.mWorkflowManager = new FormWorkflowManager(this, s);
            if (pDefaultMessage != null)
                this.mWorkflowManager.setWorkflowData(pDefaultMessage);
        }
        // Deep-link parameters replace the additional data entirely rather than merging with it.
        if ((this.mParamsFromDeepLink != null)
                && (this.mForm != null)) {
            DataBuilder mBuilder = new DataBuilder();
            mBuilder.injectSerializedData(mParamsFromDeepLink, this.mForm);
            this.mAdditionalData = mBuilder.getData();
        }
        DataInjecter.inject(this.mForm, this.mAdditionalData, this.mDuplicate);

        DisplayMetrics m = this.mActivity.getResources().getDisplayMetrics();
        // The context is created only once, so a repeated initialisation keeps its scope and
        // registered fields.
        if (this.mFormContext == null) {
            this.mFormContext = new FormContext(this, m);
        }
        this.mFormContext.setPluginMap(pPlugins);

        parseScript(this.mForm);
    }

    
    /**
     * Reinitializes restored fields for display: each field is initialized, compute fields rebuild
     * their operators, combos get their choice list back from mMapList, views are attached, and
     * non-scrollable containers do the same for their children and refresh their updaters.
     */
    public void initializeViewOnly(List<FormUnit> pItems) {
        // Iterates over a copy, so changes to the caller's list during initialization do not
        // disturb the loop.
        List<FormUnit> mFieldsTmp = new ArrayList<>(pItems);
        for (FormUnit mF : mFieldsTmp) {
            if ((mF instanceof BaseField)) {
                BaseField bF = (BaseField) mF;
                bF.initialize(this, true);
                if ((bF instanceof ComputeField))
                    ((ComputeField) bF).rebuildOperator();
                else if ((this.mMapList != null)
                        && ((bF.getFieldDesc() instanceof ComboDesc))) {
                    ComboDesc mCombo = (ComboDesc) bF.getFieldDesc();
                    if (!TextUtils.isEmpty(mCombo.listId)) {
                        // An id absent from mMapList sets the combo's choices to null.
                        mCombo.listChoice = this.mMapList.get(mCombo.listId);
                    }
                }
                bF.attachView();
                if ((bF instanceof ContainerField)) {
                    ContainerField cF = (ContainerField) bF;
                    // Scrollable containers are left alone here, so their children are not
                    // initialized by this pass.
                    if (!cF.isScrollable()) {
                        List<FormUnit> fL = cF.getChildren();
                        initializeViewOnly(fL);
                        for (FormUnit eC : fL) {
                            BaseField childField = (BaseField) eC;
                            if (childField.getUpdater() != null) {
                                childField.getUpdater().refresh();
                            }
                        }
                    }
                }
            }
        }
    }

    
    public boolean isDuplication() {
        return this.mDuplicate;
    }

    
    /**
     * Sums getDepth over root fields and compares with the shared cap; for example depths 20 and
     * 40 reach the default cap of 60.
     */
    public boolean isMaxAttachmentReachedForForm() {
        boolean bMaxReached = false;
        int mitemcount = 0;
        for (FormUnit basefield : this.mRootManagers) {
            if ((basefield instanceof BaseField)) {
                mitemcount = mitemcount + ((BaseField) basefield).getDepth();
            }
        }
        if (mitemcount >= FormManager.mNbMaxAttachment) bMaxReached = true;

        return bMaxReached;
    }

    
    public boolean isReadOnly() {
        return this.mReadOnly;
    }

    
    /**
     * Stops at the first root field that fails validation, scrolls to it and records its status
     * text. If every field passes, the FORM_VALIDATING event can still reject the form, and its
     * result text becomes the error detail.
     */
    public boolean isValid() {
        for (FormUnit f : mRootManagers) {
            if ((f instanceof BaseField)) {
                BaseField pBf = (BaseField) f;
                if (pBf.validate() == ValidationState.Invalid) {
                    pBf.scrollIntoView();
                    setInvalidErrorMessage(pBf.getStatusText());
                    return false;
                }
            }
        }
        EventArgs eventArgs = fireEventOnUIThread(IHostEventsFormManager.FORM_VALIDATING, true);
        if ((eventArgs == null) || (!eventArgs.isCancelEvent())) {
            return true;
        }
        String mError = eventArgs.mResult;
        if (!TextUtils.isEmpty(mError)) {
            setInvalidErrorMessage(mError);
        }
        return false;
    }


    
    /**
     * FORM_LOADED first notifies the host listener, then falls into the FORM_VALIDATING branch so
     * the form context also receives it. Wrong args for FORM_LOADED record an error and stop.
     * Other event ids are ignored.
     */
    public void onEvent(int pEventId, EventArgs pArgs, boolean pFirstCall) {
        IHostEventsFormManager ihost;
        switch (pEventId) {
            case IHostEventsFormManager.FORM_LOADED:
                if (pArgs instanceof FormManagerEventArgs) {
                    com.c2s.formlib.model.services.FormManagerEventArgs mArgs = (FormManagerEventArgs) pArgs;
                    ihost = getHostFinishLoadForm();
                    if (ihost != null) {
                        ihost.onFormFinishLoaded(mArgs);
                    }
                } else {
                    pArgs.setError(IHostEventsFormManager.ERROR_FORM_LOADED, getActivity().getString(StringRes.invalid_event_args));
                    return;
                }
                // falls through: the event is then dispatched to the form context
            case IHostEventsFormManager.FORM_VALIDATING:
                if ((pArgs instanceof FormManagerEventArgs)) {
                    getFormContext().onEvent(pEventId, pArgs, pFirstCall, null);
                }
                break;
            case IHostEventsFormManager.FORM_PAUSE:
                if ((pArgs instanceof FormManagerEventArgs)) {
                    getFormContext().onEvent(pEventId, pArgs, pFirstCall, null);
                }
                break;
        }
        return;
    }


    
    /**
     * The workflow is refreshed before the loaded event, so handlers see the refreshed workflow
     * state.
     */
    protected void onFinishedLoading(boolean pFirstCall) {
        if (this.mWorkflowManager != null) {
            this.mWorkflowManager.refresh(pFirstCall);
        }
        fireEventOnUIThread(IHostEventsFormManager.FORM_LOADED, pFirstCall);
    }


    
    /**
     * Releases each root field and drops views and the activity; after this getActivity returns
     * null, so host-based calls such as enqueue return false.
     */
    public void onSupportFormFragmentDestroy() {
        if (this.mRootManagers != null) {
            for (FormUnit base : this.mRootManagers) {
                base.release();
            }
            this.mRootManagers.clear();
        }
        this.mActivity = null;
        this.mFormFragmentFinder = null;
        this.mHeader = null;
        this.mRoot = null;
    }


    
    /**
     * With explicit scopes only those are prepared; otherwise the root scope of the form context
     * prepares all rules, and nothing happens when there is no context.
     */
    public void prepareDependencyRules(List<FieldScope> pScope) {
        if (FieldScope.debugEnabled)
            CrashLogger.getInstance().logNotice(mTag, "prepareDependencyRules DEBUT");
        if (pScope != null && pScope.size() > 0) {
            for (FieldScope s : pScope) {
                s.prepareRules(this, s);
            }
            return;
        }
        FieldScope mRootScope = this.mFormContext != null ? this.mFormContext.scope : null;
        if (mRootScope == null) {
            CrashLogger.getInstance().logInfo(mTag, "prepareDependencyRules : Pas de rootScope!");
            return;
        }
        mRootScope.prepareRootDependencyRules(this);

        if (FieldScope.debugEnabled)
            CrashLogger.getInstance().logNotice(mTag, "prepareDependencyRules FIN");
    }

    
    /**
     * Installs event handlers on root fields. On the first pass a field with reference data is
     * linked to the binding of the referenced field; on other passes, or when the reference is not
     * found, the handler gets null.
     */
    public void refresh(boolean pFirstTime) {
        FirstRefresh = pFirstTime;
        for (FormUnit f : mRootManagers) {
            if ((f instanceof BaseField)) {

                BaseField mField = (BaseField) f;
                Dependency mD = null;
                if (pFirstTime) {
                    if (mField.getReferenceData() != null) {
                        String mDStringRef = mField.getReferenceData().getReferenceId();
                        BaseField mTmp = this.mFormContext.scope.getBaseField(mDStringRef);
                        if (mTmp != null) {
                            mD = mTmp.getBinding();
                        }
                    }
                }
                mField.setEventHandler(mD);
            }
        }
        FirstRefresh = false;
    }


    
    /**
     * Stores the selection under "<id>.(ds)" with label "ds", creating or overwriting it; the
     * mapping of label, hint, key and name to Code, Title, SchemaId and InstanceId is what
     * initInternalFieldData uses to rebuild the DataSourceValue.
     */
    public void registerNewDataSource(String pId, DataSourceValue pValue) {
        if (mInternalEditedData == null) {
            mInternalEditedData = new HashMap<>();
        }
        String mIdtmp = pId + ".(ds)";
        FieldData fTmp = mInternalEditedData.get(mIdtmp);
        FieldDataList mDatalist = null;
        if (fTmp == null) {
            mDatalist = pValue.toFieldDataList();
            DataSourceFieldData mData = new DataSourceFieldData(mIdtmp, "ds", ItemType.DataSource, pValue.sourceLabel, pValue.sourceHint, pValue.sourceKey, pValue.sourceName, mDatalist);
            mInternalEditedData.put(mIdtmp, mData);
        } else {
            DataSourceFieldData mData = (DataSourceFieldData) fTmp;
            mDatalist = pValue.toFieldDataList();
            mData.Code = pValue.sourceLabel;
            mData.Title = pValue.sourceHint;
            mData.InstanceId = pValue.sourceName;
            mData.SchemaId = pValue.sourceKey;
            mData.Value = mDatalist;
        }
    }

    
    /**
     * Records one state override under "<id>.(state)", updating only the slot for pState so other
     * slots keep earlier overrides.
     */
    public void registerNewState(String pId, FieldState pState, boolean pValue) {
        if (mInternalEditedData == null) {
            mInternalEditedData = new HashMap<>();
        }
        String mId = pId + ".(state)";
        FieldData fTmp = mInternalEditedData.get(mId);
        StringFieldData mStateFieldData = null;
        String mStateValue = null;
        if (fTmp == null) {
            mStateValue = getStateValue(pState, pValue, sDefaultInternalState);
            mStateFieldData = new StringFieldData(mId, "state", ItemType.Text, mStateValue);
            mInternalEditedData.put(mId, mStateFieldData);
        } else {
            mStateFieldData = (StringFieldData) fTmp;
            mStateFieldData.Value = getStateValue(pState, pValue, mStateFieldData.Value);
        }
    }

    
    public void removeDataSource(String pId) {
        if (mInternalEditedData == null) {
            return;
        }
        String mIdtmp = pId + ".(ds)";
        mInternalEditedData.remove(mIdtmp);
    }


    
    /**
     * Clears one slot back to '-'; when all four slots are unset the entry is removed, so "-1--"
     * with ReadOnly cleared drops the entry.
     */
    public void removeState(String pKeyId, FieldState pState) {
        if (mInternalEditedData == null) {
            return;
        }
        if (pKeyId == null) {
            return;
        }
        String mId = pKeyId + ".(state)";
        StringFieldData mStateFieldData = (StringFieldData) mInternalEditedData.get(mId);
        if (mStateFieldData == null) {
            return;
        }
        String mValue = getStateValue(pState, null, mStateFieldData.Value);
        if ((mValue == null)
                || (mValue.compareTo(sDefaultInternalState) == 0)) {
            mInternalEditedData.remove(mId);
        } else {
            mStateFieldData.Value = mValue;
        }
    }

    
    /**
     * Pushes each root control's current content into its data and registers its data source.
     */
    public void saveControlValues() {
        for (FormUnit f : this.mRootManagers) {
            if ((f instanceof BaseField)) {
                BaseField bField = (BaseField) f;
                bField.applyFieldData(false);
                bField.registerDataSource();
            }
        }
    }

    
    public void setFormFragmentFinder(IFormFragmentFinder pFrag) {
        this.mFormFragmentFinder = pFrag;
    }

    
    /**
     * Non-positive values are ignored, leaving the shared cap unchanged.
     */
    public void setNbMaxAttachmentForForm(int pNb) {
        if (pNb > 0) {
            FormManager.mNbMaxAttachment = pNb;
        }
    }

    
    public void setReadOnly(String pKey, boolean pValue) {
        this.mFormContext.setReadOnly(pKey, pValue);
    }


    
    public void setShowAskPermission() {
        this.mShowAkPermission = true;
    }

    
    public void setTemplateId(String pTemplate) {
        this.mTemplateId = pTemplate;
    }

    
    public void setVal(String pKey, Object pValue) {
        this.mFormContext.setValue(pKey, pValue);
    }

    
    public void setViewHeader(CustomFormHeader pLLayout) {
        this.mHeader = pLLayout;
    }

    
    public void setViewParent(LinearLayout pRoot) {
        this.mRoot = pRoot;
    }

    
    public void setWantGPSTracker() {
        this.mWantGPSTracker = true;
    }

    
    /**
     * Returns null for empty input or when parsing fails; the failure is logged, not thrown.
     */
    public ObjectNode stringToObjectNode(String pValue) {
        ObjectNode mNode = null;
        if (TextUtils.isEmpty(pValue)) {
            return mNode;
        }
        ObjectMapper mapper = JsonMapperProvider.getMapper();
        TypeReference<ObjectNode> mTypes = new TypeReference<ObjectNode>() {
        };
        try {
            mNode = mapper.readValue(pValue, mTypes);
        } catch (IOException e) {
            CrashLogger.getInstance().logThrowable(mTag, "Erreur de conversion ", e);
        }
        return mNode;
    }

    
    /**
     * Write order must match the Parcel constructor: choice-list count and pairs, root field list,
     * template id, then field-cache count and pairs.
     */
    @Override
    public void writeToParcel(Parcel pParcel, int pFlags) {
        Map<String, ChoiceList> mMapTmp = new HashMap<>();
        // Lists are gathered from the form descriptors at write time, not from mMapList.
        getAllList(mMapTmp, this.mForm.getItems());
        if (mMapTmp.size() > 0) {
            pParcel.writeInt(mMapTmp.size());
            for (Map.Entry<String, ChoiceList> mBase : mMapTmp.entrySet()) {
                pParcel.writeString(mBase.getKey());
                pParcel.writeTypedList(mBase.getValue());
            }
        } else {
            pParcel.writeInt(0);
        }
        pParcel.writeList(this.mRootManagers);
        pParcel.writeString(this.mTemplateId);
        if (this.mFieldCache == null) {
            pParcel.writeInt(0);
        } else {
            pParcel.writeInt(this.mFieldCache.size());
            for (Map.Entry<String, List<CacheFieldData>> mBase : this.mFieldCache.entrySet()) {
                pParcel.writeString(mBase.getKey());
                pParcel.writeList(mBase.getValue());
            }
        }
    }
}
