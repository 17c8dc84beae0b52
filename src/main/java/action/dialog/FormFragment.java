/*
 * Hosts one dynamic form in an Android fragment and drives a FormManager through the fragment's
 * life cycle, the user's commands and activity results. In onCreateView the form is built at once
 * when it was preset or a saved manager comes back from the bundle. Otherwise loadFormAsync starts
 * a FormLoadTask, whose onFormReady or onError callback completes the view. The command methods,
 * and onPause for unsaved edits, turn the manager's output into a ResultSet and pass it through
 * finishWithResult to the first ItemResultListener host. Activity results wait in queuedResult
 * until their field exists, and the request-code map, queued result and form state go out in
 * onSaveInstanceState and come back in restoreState.
 */
package action.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.core.BaseApplication;
import plugin.ControlViewData;
import app.form2.ErrorCode;
import app.form2.FormException;
import app.form.field.BaseField;
import app.form.field.ContainerField;
import app.form.field.FormUnit;
import app.form.field.RepeatableGroupField;
import app.crashlog.LoggerRegistry;
import app.crashlog.Stopwatch;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;
import app.resources3.StringRes;
import store.BundleStore;
import tracing.Tracer;
import util.ErrorUtils;
import viewmodel.FormViewModel;

import com.c2s.formlib.core.FormLoadListener;
import com.c2s.formlib.core.FormLoadTask;
import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.FormWorkflowManager;
import com.c2s.formlib.core.LocationProvider;
import com.c2s.formlib.core.view.FieldContainer;
import com.c2s.formlib.data.CacheFieldData;
import com.c2s.formlib.data.ControlActivityResult;
import com.c2s.formlib.data.Data;
import com.c2s.formlib.data.DataBuilder;
import com.c2s.formlib.data.ResultSet;
import com.c2s.formlib.data.TodoListData;
import com.c2s.formlib.data.WorkflowData;
import com.c2s.formlib.model.Form;
import com.c2s.formlib.model.IActivityItemManagerDispatchResult;
import com.c2s.formlib.model.IFormFragmentFinder;
import com.c2s.formlib.model.TemplateProvider;
import com.c2s.formlib.model.itemsdata.ContainerFieldData;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.itemsdata.FieldDataList;
import com.c2s.formlib.model.services.IHostValidFormManager;
import com.c2s.formlib.view.CustomFormHeader;
import com.c2s.formlib.view.CustomProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts one form. The template is either handed in ready-made (form set before the view is built)
 * or loaded through FormLoadTask, which calls back onFormReady or onError. Request codes are
 * mapped to control full ids so that activity results reach the field that asked for them, and the
 * state survives recreation through the saved-state bundle plus BundleStore.
 */
public class FormFragment extends Fragment implements IActivityItemManagerDispatchResult, FormLoadListener, IHostValidFormManager
{
    /**
     * Shared by every instance: each constructor copies the current count into instanceId and then
     * increments it, so the first fragment gets 0 and the second gets 1. In this class instanceId
     * appears only in log messages.
     */
    private static int instanceCount;
    public int instanceId = 0;
    private Form form;
    private String templateId;
    private String activityId;
    private String parentActivityId;
    private String flowId;
    /**
     * Set by cancelForm or setCancelled. When true, onPause skips its automatic save and result.
     */
    private boolean cancelled;
    private boolean draftEnabled;
    /**
     * When true, every command method returns early, and finishWithResult returns true without
     * populating or sending any result.
     */
    private boolean readOnly;
    private boolean fullScreenMode;
    /**
     * Tags of dialog fragments opened for container fields. After recreation each tag is looked up
     * both as a control id and as a fragment tag, so the dialog can be rewired to its field.
     */
    private List<String> dialogFragmentTags;
    private String serializedBindingData;
    private String serializedItemData;
    private TemplateProvider templateProvider;
    private String logTag = getClass().getSimpleName();
    private WorkflowData workflowData;
    private Data data;
    private CustomFormHeader formHeader;
    private LinearLayout parentLayout;
    private CustomProgressBar progressBar;
    private NestedScrollView scrollView;
    private FormManager formManager;
    /**
     * Passed to FormManager when it is built. setFlowData replaces the reference, so it must be
     * called before the manager is created to have any effect.
     */
    private HashMap<String, List<CacheFieldData>> cacheFieldDataMap = new HashMap<>();
    /**
     * Set once a ResultSet has been populated, or when cancelWorkflow finds no active workflow. It
     * stops onPause from producing a second automatic result.
     */
    private boolean formSubmitted = false;
    /**
     * Only when this is set does onDestroy drop the context and tell the manager the fragment is
     * gone. Otherwise the manager reference outlives onDestroy.
     */
    private boolean releaseOnDestroy;
    /**
     * Set by disableOrientationReset. It must be set before onAttach to keep the activity's
     * requested orientation.
     */
    private boolean orientationResetSkipped = false;
    private Context context;
    private HashMap<String, Object> infoToAdd;
    private HashMap<String, Object> infoMap;
    /**
     * Maps each request code to the full id of the field waiting for that result. It is created in
     * onCreate, so registerOnResultListener and restoreState depend on onCreate having run.
     */
    private SparseArray<String> requestCodeItems;
    /**
     * Holds one pending result. A newer result from handleActivityResult overwrites an older one
     * that has not been delivered yet.
     */
    private ControlActivityResult queuedResult;
    private boolean resultPending = false;
    private Map<String, ControlViewData> viewDataMap = new HashMap<>();
    /**
     * Both pending values are consumed only by initFormManager, so they matter only on the
     * asynchronous load path.
     */
    private String pendingFieldDataXml;
    private ContainerFieldData pendingContainerFieldData;
    private FormViewModel viewModel;
    private Stopwatch perfTracer = new Stopwatch();
    /**
     * Handed to the manager in initFormManager; the synchronous paths in onCreateView do not pass
     * it.
     */
    private int nbMaxAttachment = 0;

    public FormFragment()
    {
        // The counter is read before it is incremented, so ids start at zero.
        instanceId = instanceCount;
        readOnly = false;
        draftEnabled = false;
        log("CTOR");
        instanceCount++;

    }

    private void loadFormAsync()
    {
        // A new task is made on each call. The listener is attached before load() so that
        // onFormReady or onError reach this fragment.
        FormLoadTask task = new FormLoadTask(templateId, templateProvider);
        task.setListener(this);
        task.load();
    }

    private void log(String message)
    {
        logTiming(message, 0);
    }

    @SuppressWarnings("unused")
    private void logTiming(String message, int elapsedMillis)
    {
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    private void notifyParentFragment()
    {
        // Called from cancelForm. The host is told through onItemUpdated rather than
        // onResultReceived, so it gets no ResultSet.
        ItemResultListener itemResultListener = findFormHost();
        if (itemResultListener != null)
        {
            itemResultListener.onItemUpdated(this);
        }
    }

    /**
     * This does nothing while form is null, as during an asynchronous load. onFormReady calls it
     * again once the form arrives.
     */
    @SuppressWarnings("UnnecessaryReturnStatement")
    private void applyFormBackground()
    {
        if (form == null)
        {
            return;
        }

        // The colour comes from the form's style resolved against getContext(). The call needs
        // scrollView, so it only works after onCreateView has inflated the layout.
        int color = form.getStyle().getFormBackGround(getContext());
        scrollView.setBackgroundColor(color);
    }

    /**
     * The result is delivered only once its field can be found, and is cleared only after
     * delivery. Until then it stays queued, so the next call from onResume or onFormReady tries
     * again.
     */
    private void dispatchQueuedResult()
    {
        if (queuedResult != null && queuedResult.isValid())
        {
            // The control id is resolved with findControl, so dotted paths into containers and
            // repeatable groups work here too.
            BaseField baseField = findControl(queuedResult.getControlId());
            if (baseField != null)
            {
                baseField.onActivityResult(queuedResult.getActivityResult(), queuedResult.getCodeRequest(), queuedResult.getCodeResult());
                queuedResult = null;
            }
        }
    }

    /**
     * The search order decides which host gets results. First the fragments of getActivity()'s support
     * fragment manager, where the first match in list order wins. Then the chain walked through
     * getParentFragment(). Then getActivity() itself. Returns null when none implements ItemResultListener.
     */
    private ItemResultListener findFormHost()
    {
        // Despite its name, this variable holds the hosting activity, so getActivity() must be
        // non-null when this runs.
        FragmentActivity fragmentManager = getActivity();

        // Fragments attached directly to the activity are checked before this fragment's own
        // parents, so a sibling that implements ItemResultListener takes precedence over a parent
        // fragment.
        List<Fragment> fragmentList = fragmentManager.getSupportFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment f : fragmentList) {
                if (f instanceof ItemResultListener) {
                    return (ItemResultListener) f;
                }
            }
        }

        for (Fragment p = getParentFragment(); p != null; p = p.getParentFragment())
        {
            if (p instanceof ItemResultListener)
            {
                return (ItemResultListener)p;
            }
        }

        if (fragmentManager instanceof ItemResultListener)
        {
            return (ItemResultListener)fragmentManager;
        }

        return null;
    }

    /**
     * Returns whether the form should close. A non-read-only call needs a non-null resultSet,
     * because getFormToClose is read even when nothing was populated. The host's answer can only
     * veto closing: if the result set says close and the host returns false, the method returns
     * false; if the result set says stay open, the host is still called but its answer is ignored.
     */
    public boolean finishWithResult(ResultSet resultSet, boolean mandatoryControlsFullyValid)
    {
        if (readOnly)
        {
            return true;
        }

        // Population happens when validation passed, or when the action is a draft, review or
        // cancel. So a result with validity false, as from onPause, is populated only if it
        // reports one of those three actions.
        if (mandatoryControlsFullyValid || (resultSet != null && (resultSet.isActionDraft() || resultSet.isActionToReview() || resultSet.isActionToCancel())))
        {
            resultSet.populate(formManager, form.getStringExtract(), serializedBindingData);
            // Marking submission here is what stops onPause from sending another automatic result
            // after this one.
            formSubmitted = true;
        }

        boolean closeOnParentCallback = true;

        ItemResultListener itemResultListener = findFormHost();
        // This overwrites the true set above, so the result set's own flag is the starting point
        // before the host is asked.
        closeOnParentCallback = resultSet.getFormToClose();
        if (itemResultListener != null) {
            boolean closeOnCurrentCallback = itemResultListener.onResultReceived(this, resultSet, mandatoryControlsFullyValid);
            if (closeOnParentCallback) closeOnParentCallback = closeOnCurrentCallback;
        }

        // When a valid or to-review action leaves the form open, the workflow manager's saved
        // state is restored so the user can carry on in the same workflow.
        if ((resultSet.isActionValid() || resultSet.isActionToReview()) && !closeOnParentCallback) {
            formManager.getWorkflowManager().restoreState();
        }


        return closeOnParentCallback;
    }

    public void setActivityId(String activityId)
    {
        this.activityId = activityId;
    }

    public void setSerializedBindingData(String serializedBindingData)
    {
        this.serializedBindingData = serializedBindingData;
    }

    public void setCancelled(boolean cancelled)
    {
        this.cancelled = cancelled;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    public void setData(Data data)
    {
        this.data = data;
    }

    public void setDraftEnabled(boolean draftEnabled)
    {
        this.draftEnabled = draftEnabled;
    }

    @Override
    public void onAttach(Context context)
    {
        // Unless disableOrientationReset was called first, attaching to an activity clears its
        // requested orientation, so the screen may rotate freely while the form is shown.
        if ((!orientationResetSkipped) && (context instanceof Activity))
        {
            Activity activity = (Activity) context;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        super.onAttach(context);
    }



    public void setFullScreenMode(boolean fullScreenMode)
    {
        this.fullScreenMode = fullScreenMode;
    }

    public void setFlowData(String p_flowId, HashMap<String, List<CacheFieldData>> flowData)
    {
        // The map is taken by reference, not copied, and is handed to FormManager when the manager
        // is built.
        flowId = p_flowId;
        this.cacheFieldDataMap = flowData;
    }

    /**
     * This is reached only from onFormReady, so the pending field data is applied only on the
     * asynchronous load path. The XML data is set before the container data is enqueued, and both
     * are cleared so each is applied once. The form is refreshed before the scroll view is shown.
     */
    private void initFormManager()
    {
        progressBar.setVisibility(View.GONE);
        // The manager is built from whatever the setters stored before the load finished.
        // getActivity() is cast to IFormFragmentFinder, so the hosting activity must implement it.
        formManager = new FormManager(getActivity(), formHeader, parentLayout, form, data, serializedBindingData, serializedItemData, viewDataMap, readOnly, activityId,
                parentActivityId, (IFormFragmentFinder)getActivity(), fullScreenMode, cacheFieldDataMap, infoMap, infoToAdd);
        formManager.setTemplateId(templateId);
        formManager.setNbMaxAttachmentForForm(nbMaxAttachment);

        // The XML is converted to FieldData entries and used as the manager's internal data. This
        // happens before the container data is enqueued.
        if (!TextUtils.isEmpty(pendingFieldDataXml)) {
            List<FieldData> fieldDataList = DataBuilder.toFieldDataList(pendingFieldDataXml);
            formManager.initInternalFieldData(fieldDataList);
            pendingFieldDataXml = null;
        }
        if (pendingContainerFieldData != null) {
            formManager.enqueue(pendingContainerFieldData);
            pendingContainerFieldData = null;
        }


        formManager.refresh(true);
        scrollView.setVisibility(View.VISIBLE);
        formManager.finishLoading(true);

    }


    private void restoreState(Bundle savedInstanceState)
    {

        log("utilisation de saved instance state");
        // The keys read here must stay identical to those written in onSaveInstanceState; a
        // missing key yields null or false.
        dialogFragmentTags = savedInstanceState.getStringArrayList("DIALOG_FRAGMENT_TAG");

        activityId = savedInstanceState.getString("ACTIVITY_ID");
        parentActivityId = savedInstanceState.getString("PARENT_ACTIVITY_ID");
        templateId = savedInstanceState.getString("TEMP_ID");
        draftEnabled = savedInstanceState.getBoolean("DRAFT_ENABLED");
        readOnly = savedInstanceState.getBoolean("READ_ONLY");
        serializedBindingData = savedInstanceState.getString("SERIALIZED_BINDING_DATA");

        // The bundle entry is cast back without a check; it is whatever map was stored under
        // INFO_TO_ADD, or null.
        infoToAdd = (HashMap<String, Object>) savedInstanceState.getSerializable("INFO_TO_ADD");
        serializedItemData = savedInstanceState.getString("SERIALIZED_ITEM_DATA");
        log("mQueuedResult " + ((queuedResult == null) ? "null" : " present"));

        // The two arrays are parallel: index i pairs a request code with its control id. The loop
        // walks codeRequestList, so controlIdList must be at least as long.
        int[] codeRequestList = savedInstanceState.getIntArray("code_request_list");
        String[] controlIdList = savedInstanceState.getStringArray("control_id_list");

        int i = 0;

        if ((codeRequestList != null) && (controlIdList != null))
        {
            for ( i = 0; i < codeRequestList.length; i++)
            {
                requestCodeItems.put(codeRequestList[i], controlIdList[i]);
            }
            log("Reconstruit mRequestCodeItems " + (i + 1));
        }



        // Slots 1 to 4 match the indices used in onSaveInstanceState. A slot that was never stored
        // comes back null, and a null formManager sends onCreateView back to asynchronous loading.
        SparseArray<Parcelable> parsedData = BundleStore.getInstance(context).restore(savedInstanceState);
        if (parsedData != null)
        {
            form = (Form) parsedData.get(1);
            formManager = (FormManager) parsedData.get(2);
            workflowData = (WorkflowData) parsedData.get(3);
            // A result queued before recreation survives here, and onResume or onFormReady
            // delivers it later.
            queuedResult = (ControlActivityResult) parsedData.get(4);
            if (queuedResult != null)
            {
                log("Ctrl id : " + queuedResult.getControlId());

            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        log("oncreate begin");
        // The stopwatch is shared by onCreate, onCreateView and onSaveInstanceState, and each one
        // resets it before timing its own work.
        perfTracer.reset().start();
        super.onCreate(savedInstanceState);


        // The view model is scoped to the activity, so fragments of the same activity share one
        // FormViewModel; onAction writes to-do list data into it.
        viewModel = new ViewModelProvider(requireActivity(), ViewModelProvider.AndroidViewModelFactory.getInstance(BaseApplication.getInstance())).get(FormViewModel.class);

        // The map starts empty on every creation. restoreState, which runs later in onCreateView,
        // refills it from the bundle.
        requestCodeItems = new SparseArray<>();

        logTiming("onCreateEnded", perfTracer.stop().elapsedMillis());
    }

    public void markReleaseOnDestroy()
    {
        // Must be called before the fragment is destroyed. After that, onDestroy clears the
        // context and formManager, so getFormManager returns null.
        releaseOnDestroy = true;
    }

    /**
     * Each call replaces the XML, so the last call wins, while the field data lists add up across
     * calls. A null or empty list leaves the pending container untouched. This must be called
     * before onFormReady to have any effect.
     */
    public void addPendingFieldData(String fieldDataXmlContent, List<FieldData> fieldDataList) {
        pendingFieldDataXml = fieldDataXmlContent;

        if (fieldDataList != null && fieldDataList.size() > 0) {
            if (pendingContainerFieldData == null) {
                pendingContainerFieldData = new ContainerFieldData();
            }
            if (pendingContainerFieldData.Value == null) {
                pendingContainerFieldData.Value = new FieldDataList();
            }
            // Example: two calls with lists of 2 and 3 entries leave 5 entries queued, while only
            // the second call's XML is kept.
            pendingContainerFieldData.Value.addAll(fieldDataList);
        }
    }

    public void setSerializedItemData(String serializedItemData) {
        this.serializedItemData = serializedItemData;
    }

    public void setNbMaxAttachment(int nbMaxAttachment) {
        this.nbMaxAttachment = nbMaxAttachment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        log("onCreateView begin");
        perfTracer.reset().start();

        // The layout supplies the scroll view, progress bar, header and form container looked up
        // below. All four are needed by the form-building code.
        View rootView = inflater.inflate(LayoutRes.a_form_viewgroup, container, false);

        scrollView = rootView.findViewById(ResourceIds.formScrollView);
        progressBar = rootView.findViewById(ResourceIds.progressBar);

        // On first creation the form stays hidden behind the progress bar until it is built. On
        // recreation the visibility is changed here only if the code falls back to loading
        // asynchronously.
        if (savedInstanceState == null)
        {
            scrollView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);

        formHeader = rootView.findViewById(ResourceIds.formViewHeader);
        parentLayout = rootView.findViewById(ResourceIds.linearLayoutForm);

        // A preset form or a restore with a saved manager builds the form synchronously. Otherwise the form is loaded
        // asynchronously, and the progress bar stays up until onFormReady.
        if (form != null || savedInstanceState != null)
        {
            log("new process version - direcly initform");
            // The background is applied before the manager exists. On the restore path the form
            // may still be null at this point, and then nothing is applied.
            applyFormBackground();
            if (savedInstanceState==null) {
                // This is the preset path: the form was set before the view was built, so the
                // manager is created directly from the stored setters.
                formManager = new FormManager(getActivity(), formHeader, parentLayout, form, data, serializedBindingData, serializedItemData, viewDataMap, readOnly, activityId,
                        parentActivityId, (IFormFragmentFinder)getActivity() , fullScreenMode, cacheFieldDataMap, infoMap, infoToAdd);
                formManager.setTemplateId(templateId);
            }
            else
            {
                restoreState(savedInstanceState);
                // The bundle held no manager, so the fragment falls back to the same asynchronous
                // load as a first creation and returns the view early.
                if (formManager == null)
                {
                    scrollView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    loadFormAsync();
                    return rootView;
                }
                // The restored manager kept its form state, but the views and activity are new. So
                // the finder, context data, header and parent layout are rebound before any view
                // is rebuilt.
                formManager.setFormFragmentFinder((IFormFragmentFinder)getActivity());
                formManager.initialisation(getActivity(), form, data, serializedBindingData, serializedItemData, viewDataMap, readOnly, activityId, parentActivityId, fullScreenMode, workflowData);
                formManager.setViewHeader(formHeader);
                formManager.setViewParent(parentLayout);
                // SuspendEvent is a static flag, so it is shared by every FormManager. It is
                // raised only while the views and dependency rules are rebuilt and lowered right
                // after.
                FormManager.SuspendEvent = true;
                formManager.initializeViewOnly(formManager.getRootManagers());
                formManager.prepareDependencyRules(null);
                FormManager.SuspendEvent = false;
                formManager.calculateTabWidth();
                formManager.setTemplateId(templateId);

                if (dialogFragmentTags != null && !dialogFragmentTags.isEmpty()) {
                    for (String tag : dialogFragmentTags) {
                        // A tag is treated as a control id. Only a control that is a
                        // FieldContainer gets reconnected, and the fragment found under that tag
                        // is assumed to be a BaseActionDialogFragment.
                        FormUnit fieldContainerField = findControl(tag);
                        if (fieldContainerField instanceof FieldContainer) {
                            Fragment dialogFragment = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
                            if (dialogFragment != null) {
                                ((BaseActionDialogFragment) dialogFragment).setListener((FieldContainer) fieldContainerField);
                                log("Rattachement du BaseField IDialogNotify " + fieldContainerField.getFieldDesc().label + " done");

                            }
                        }
                    }

                }
            }

            // Both synchronous paths meet here. finishLoading receives true only for a fresh
            // creation, not a restore.
            formManager.refresh(false);
            scrollView.setVisibility(View.VISIBLE);
            if (formManager.getWorkflowManager() != null) {
                formManager.getWorkflowManager().restoreState();
            }
            // The progress bar stays visible on the synchronous paths after a restore, since only
            // the first-creation branch above changes it.
            formManager.finishLoading(savedInstanceState == null);
        }
        else
        {
            log("old version process - loadForm AsyncTask");
            loadFormAsync();
        }

        logTiming("onCreateView ended", perfTracer.stop().elapsedMillis());

        return rootView;
    }

    public void setInfoMap(HashMap<String, Object> infoMap) {
        this.infoMap = infoMap;
    }

    @Override
    public void onDestroy()
    {
        log("onDestroy");
        // Without markReleaseOnDestroy the manager and context stay referenced after destruction,
        // which lets them be reused across a recreation.
        if (releaseOnDestroy)
        {
            this.context = null;
            if (formManager!=null) {
                formManager.onSupportFormFragmentDestroy();
            }
            formManager = null;
        }
        super.onDestroy();
    }

    public void setParentActivityId(String parentActivityId)
    {
        this.parentActivityId = parentActivityId;
    }

    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    public void setTemplateId(String templateId)
    {
        this.templateId = templateId;
    }

    public void setTemplateProvider(TemplateProvider provider) {
        templateProvider = provider;
    }

    /**
     * The progress bar stays in place of the form to carry the error text. InboxTodoListError sets
     * no text. getActivity() is notified in every case if it implements FormLoadListener.
     */
    @Override
    public void onError(Exception e)
    {
        progressBar.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        StringBuilder message = new StringBuilder();
        message.append("Informations techniques à transmettre au support : ");
        // A null exception message adds nothing. Otherwise the message is followed by a colon
        // before the blank line.
        message.append((e.getMessage() == null) ? "" : e.getMessage() + " :");
        message.append("\n\n");

        if (e instanceof FormException)
        {
            FormException exception = (FormException) e;
            // For other error codes, the detail message, the inner cause with its stack trace and
            // this exception's stack trace are added in that order, then shown in the progress
            // bar.
            if (exception.getErrorCode() != ErrorCode.InboxTodoListError) {
                String customMessage = exception.getDetailMessage();
                if (!TextUtils.isEmpty(customMessage)) {
                    message.append(customMessage + "\n\n");
                }

                Exception exception2 = exception.getInnerException();
                String cause = ErrorUtils.getCauseMessage(exception2);
                if (!TextUtils.isEmpty(cause)) {
                    message.append(cause + "\n\n");
                    message.append(ErrorUtils.stackTraceToString(exception2.getCause().getStackTrace()));
                    message.append("\n\n");
                }

                message.append(ErrorUtils.stackTraceToString(e.getStackTrace()));

                progressBar.setTextError(message.toString());
            }
        }

        // The activity gets the raw exception as well, whatever text was shown.
        FragmentActivity fragmentManager = getActivity();
        if (fragmentManager instanceof FormLoadListener)
        {
            ((FormLoadListener)fragmentManager).onError(e);
        }


    }

    @Override
    public void clickDraft()
    {
        // A read-only form sends a null result. finishWithResult returns before touching it, so no
        // population or host call happens.
        ResultSet resultSet = null;
        if (!readOnly)
        {
            // Event 207 is fired on the UI thread, and the values are saved before getResult(0)
            // reads them. The close decision returned by finishWithResult is ignored here.
            formManager.fireEventOnUIThread(207, true);
            formManager.saveControlValues();
            LoggerRegistry.getLogger().info(logTag, "clickDraft");
            resultSet = formManager.getResult(0);
        }

        finishWithResult(resultSet, false);
    }

    @Override
    public boolean clickOk()
    {
        // Read-only forms notify nothing and always report that the form may close.
        if (readOnly) {
            finishWithResult(null, false);
            return true;
        } else {
            boolean isValid = formManager.isValid();
            String errorMessage = "";

            // The attachment limit is checked before validity, so even a valid form is blocked
            // while the limit is reached. For example, with a maximum of 5, the format string
            // receives 5.
            if (formManager.isMaxAttachmentReachedForForm()) {
                int i_nbMax = formManager.getNbMaxAttachmentForForm();
                errorMessage = String.format(getContext().getString(StringRes.m_already_at_xxx_attach_file), i_nbMax);
            } else if (isValid) {
                formManager.saveControlValues();
                LoggerRegistry.getLogger().info(logTag, "clickOk ");
                // Only this branch returns the host's close decision. Both error branches fall
                // through to the toast and return false, which keeps the form open.
                return finishWithResult(formManager.getResult(1), true);
            } else {
                errorMessage = formManager.getInvalidErrorMessage();
                LoggerRegistry.getLogger().warn(logTag, errorMessage, 0, 9500);
            }
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    public void clickSilentOk()
    {
        if (readOnly)
        {
            finishWithResult(null, false);
        }
        else
        {
            // Validity is computed but does not block anything. Values are saved and a result is
            // sent anyway, with the flag deciding whether finishWithResult populates it.
            boolean isValid = formManager.isValid();
            formManager.saveControlValues();
            LoggerRegistry.getLogger().info(logTag, "clickSilentOk");
            finishWithResult(formManager.getResult(1), isValid);
        }
    }

    @Override
    public void onPause()
    {
        log("onPause");
        // Unsaved edits are pushed out automatically on pause with result 2 and validity false. A
        // cancelled, already submitted or read-only form skips this, and so does a missing
        // manager.
        if (!cancelled && !formSubmitted && formManager != null && !formManager.isReadOnly())
        {
            LoggerRegistry.getLogger().info(logTag, "onPause");
            formManager.saveControlValues();
            finishWithResult(formManager.getResult(2), false);
        }
        if (this.formManager!=null) {
            // Location updates stop on every pause; onResume subscribes again if permissions are
            // granted.
            LocationProvider geolocationManager = formManager.getGeolocationManager();

            if (geolocationManager != null) {
                geolocationManager.unsubscribe();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The queued result is delivered before location work. When fields do not exist yet, it
        // stays queued for onFormReady.
        dispatchQueuedResult();
        log("onResume");
        if (formManager == null)
        {
            log("mFormManager is null");
        }
        else
        {
            log("mFormManager is OK");
            LocationProvider locationProvider = formManager.getGeolocationManager();
            // Subscribing needs both a location provider and granted permissions. Otherwise the
            // form runs without location updates.
            if ((locationProvider != null) && (locationProvider.checkPermissions()))
            {
                locationProvider.subscribe();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Every key here is read back under the same name in restoreState.
        outState.putString("ACTIVITY_ID", activityId);
        outState.putString("PARENT_ACTIVITY_ID", parentActivityId);
        outState.putString("TEMP_ID", templateId);
        // The cast holds for the ArrayList created in addDialogFragmentTag or the one read back
        // from the bundle.
        outState.putStringArrayList("DIALOG_FRAGMENT_TAG", (ArrayList<String>) dialogFragmentTags);
        outState.putBoolean("DRAFT_ENABLED", draftEnabled);
        outState.putBoolean("READ_ONLY", readOnly);
        outState.putSerializable("INFO_TO_ADD", infoToAdd);
        outState.putString("SERIALIZED_BINDING_DATA", serializedBindingData);
        outState.putString("SERIALIZED_ITEM_DATA", serializedItemData);

        // The SparseArray is flattened into two parallel arrays. For example, {1001 → "grp.photo",
        // 1002 → "sig"} becomes [1001, 1002] and ["grp.photo", "sig"]. Nothing is written when the
        // map is empty, and restoreState then skips rebuilding.
        int size = requestCodeItems.size();
        if (size > 0)
        {
            int i;
            int[] requestCodeList = new int[size];
            String[] controlIdList = new String[size];

            for (i = 0; i < size; i++)
            {
                requestCodeList[i] = requestCodeItems.keyAt(i);
                controlIdList[i] = requestCodeItems.get(requestCodeList[i]);
            }
            outState.putIntArray("code_request_list", requestCodeList);
            outState.putStringArray("control_id_list", controlIdList);
        }

        // Indices 1 to 4 are the slots restoreState reads back. A null form or manager is stored
        // as null and comes back as null.
        SparseArray<Parcelable> parcelableSparseArray = new SparseArray<>();
        parcelableSparseArray.put(1, form);
        parcelableSparseArray.put(2, formManager);
        // Workflow data is stored only when a manager and its workflow manager both exist.
        if (this.formManager!=null && formManager.getWorkflowManager() != null) {
            parcelableSparseArray.put(3, formManager.getWorkflowManager().getWorkflowData());
        }

        if (queuedResult != null) {
            parcelableSparseArray.put(4, queuedResult);
        }

        // The parcelables go through BundleStore using the context given to setContext, rather
        // than being put into outState directly.
        BundleStore.getInstance(context).save(outState, parcelableSparseArray);

        perfTracer.reset().start();
        logTiming("onSaveInstanceState ended", perfTracer.stop().elapsedMillis());
    }

    @Override
    public void onStart()
    {
        log("onStart");
        super.onStart();
    }

    public void addDialogFragmentTag(String tag)
    {
        // The creation flag lets the first tag skip the contains check. Later tags are added only
        // if they are not already present, so the list holds no duplicates.
        boolean creation = false;
        if (dialogFragmentTags == null)
        {
            dialogFragmentTags = new ArrayList<>();
            creation = true;
        }
        if (creation || !dialogFragmentTags.contains(tag))
        {
            dialogFragmentTags.add(tag);
        }
    }

    @Override
    public void onStop()
    {
        log("onStop");
        // Tracer.stop is static, so every stop of this fragment stops it, whatever else is using
        // it.
        Tracer.stop();
        super.onStop();
    }

    public boolean cancelWorkflow()
    {
        if (readOnly)
        {
            finishWithResult(null, false);
            return true;
        }
        else
        {
            FormWorkflowManager workflowManager = formManager.getWorkflowManager();
            // With no workflow, or a workflow in state NONE, nothing is sent to the host. The form
            // is only marked submitted, so onPause will not send a result, and the method reports
            // it may close.
            if ((workflowManager == null) || (workflowManager.getWorkflowState() == FormWorkflowManager.WORKFLOW_NONE))
            {
                formSubmitted = true;
                return true;
            }
            else
            {
                formManager.saveControlValues();
                LoggerRegistry.getLogger().info(logTag, "cancelWKF");
                // Result 4 goes out with validity false, so it is populated only if the result set
                // reports a draft, review or cancel action.
                return finishWithResult(formManager.getResult(4), false);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    public void cancelForm()
    {
        // Setting cancelled before notifying the host keeps the next onPause from sending an
        // automatic result.
        cancelled = true;
        LoggerRegistry.getLogger().info(logTag, "clickCancel");
        notifyParentFragment();
    }

    public void disableOrientationReset()
    {
        // This only has an effect before onAttach runs.
        orientationResetSkipped = true;
    }

    public Form getForm()
    {
        return form;
    }

    public FormManager getFormManager()
    {
        return formManager;
    }

    public BaseField findControl(String controlId)
    {

        String[] controlIdArray = null;
        // The first check looks for a literal backslash followed by a dot, the second for any dot.
        // split then cuts on each dot.
        if (controlId.contains("\\.") || controlId.contains("."))
        {
            controlIdArray = controlId.split("\\.");
        }
        BaseField retour = null;

        // Without a manager, nothing can be resolved and the method returns null.
        if (formManager != null)
        {
            if (controlIdArray!=null)
            {
                String accumulatedId = null;
                for (int i =0; i < controlIdArray.length; i++)
                {
                    String currentId = "";
                    if (!TextUtils.isEmpty(accumulatedId)) {
                        currentId = accumulatedId + "." + controlIdArray[i];
                    } else {
                        currentId = controlIdArray[i];
                    }

                    // Example: for "group.3.field", where "group" resolves to a
                    // RepeatableGroupField container, i=0 gets "group" from the manager. At i=1, i
                    // is advanced to 2 and the children are searched for the full id
                    // "group.3.field". If no child matches, retour keeps the container found so
                    // far.
                    if (retour instanceof ContainerField) {
                        // Repeatable groups carry an extra id segment for the row.
                        if (retour instanceof RepeatableGroupField && i < controlIdArray.length - 1) {
                            i++;
                            currentId = currentId + "." + controlIdArray[i];
                        }
                        ContainerField containerField = (ContainerField)retour;
                        for (FormUnit u : containerField.getChildren()) {
                            if ((u instanceof BaseField) && (((BaseField) u).getFullId().compareTo(currentId)==0)) {
                                retour = (BaseField) u;
                                break;
                            }
                        }
                    } else {
                        // A segment reached while retour is not a container is looked up among the
                        // manager's root fields by that bare segment, not by the accumulated path.
                        retour = formManager.getManager(controlIdArray[i]);
                    }

                    accumulatedId = currentId;
                }
            }
            else
            {
                retour = formManager.getManager(controlId);
            }
        }
        else
        {
            LoggerRegistry.getLogger().debug(logTag, "[" + instanceId + "]mFormManager is null", 0, 9500);
        }

        return retour;
    }

    public int getRequestCodeItemsSize()
    {
        log("getRequestCodeItemsSize " + requestCodeItems.size());
        return requestCodeItems.size();
    }

    public boolean hasPendingControls() {
        if (readOnly) {
            return false;
        }

        // Only the root units are checked, and formManager must exist because only read-only forms
        // skip this loop.
        for (FormUnit formUnit : formManager.getRootManagers()) {
            if (formUnit instanceof BaseField) {
                BaseField field = (BaseField)formUnit;
                if (field.hasChanged()) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean reviewWorkflow()
    {
        if (readOnly)
        {
            finishWithResult(null, false);
            return true;
        }
        else
        {
            formManager.saveControlValues();
            LoggerRegistry.getLogger().info(logTag, "clickReviewWKF");
            // Result 3 goes out with validity false, as cancelWorkflow does with result 4.
            return finishWithResult(formManager.getResult(3), false);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        log("create queue result : " + requestCode + " " + resultCode);
        // An unregistered request code yields a null field id. The result is still queued, and
        // whether it is delivered depends on ControlActivityResult.isValid and findControl.
        String fieldId = requestCodeItems.get(requestCode);
        log("get base field id " + fieldId);
        queuedResult = new ControlActivityResult(fieldId, intent, requestCode, resultCode);
    }

    @Override
    public void onAction(int actionId, Object data) {
        if (actionId == 5 && data instanceof TodoListData) {
            viewModel.setTodoListData((TodoListData)data);
        }
    }

    /**
     * When getView() is null, nothing is stored or built and form stays null. form is set before
     * initFormManager and applyFormBackground because both read it. The queued result is
     * dispatched last, once fields exist.
     */
    @Override
    public void onFormReady(Form form) {
        if (getView() == null) {
            return;
        }

        this.form = form;

        initFormManager();
        applyFormBackground();
        dispatchQueuedResult();
    }

    @Override
    public void registerOnResultListener(int requestCode, BaseField baseField) {
        log("registerOnResultListener");
        // A code already in the map keeps its first field. The second registration is only logged
        // as an error.
        if (requestCodeItems.get(requestCode) != null)
        {
            LoggerRegistry.getLogger().error(logTag, "[" + instanceId + "] registerOnResultListener error : try duplicate insert key", 0, 9500);
        }
        else
        {
            requestCodeItems.put(requestCode, baseField.getFullId());
        }
    }

    @Override
    public void unregisterOnResultListener(BaseField baseField) {
        log("unregisterOnResultListener");

        // The field registers its request codes as hashCode() + n: every code kept for it goes.
        for (int i = requestCodeItems.size() - 1; i >= 0; i--)
        {
            // The walk runs backwards because removeAt shifts every later index down by one. Going
            // forwards would skip the entry right after each removal.
            if (baseField.getFullId().equals(requestCodeItems.valueAt(i)))
                requestCodeItems.removeAt(i);
        }
    }
}
