/*
 * Drives a multi-step form workflow. Steps added through addStep keep their insertion order, and
 * that order sets the tab positions, the previous and next lookups and which step counts as first.
 * Each step's state, the user's open step, the overall workflow state and a per-author history
 * live in a WorkflowData object. That object is parsed from the form's Workflow JSON and written
 * back into the form data by saveData. saveData records history and then hands off to goForward,
 * goBack or advanceToNextStep, which update the states and the userCanContinue flag. Tab changes
 * from CustomFormHeader reach onTabSelected, which refuses forward jumps past unfinished steps
 * before deactivating the old step and activating the new one; refresh and restoreState pick a
 * step and scroll the header to it.
 */
package com.c2s.formlib.core;

import android.content.Context;
import android.text.TextUtils;

import app.core.BaseApplication;
import app.crashlog.CrashLogger;
import app.form.field.FormUnit;
import app.form.field.WorkflowItem;
import app.resources3.StringRes;

import com.c2s.formlib.data.HistoricalStepData;
import com.c2s.formlib.data.WorkflowData;
import com.c2s.formlib.model.items.StepWKFDesc;
import com.c2s.formlib.model.items.compute.Operator;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.c2s.formlib.view.CustomFormHeader;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.tabs.TabLayout;

import json.JsonMapperProvider;
import debug.DebugFlags;
import notify.ErrorNotifier;
import util.StringHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class FormWorkflowManager implements CustomFormHeader.TabSelectionListener {
    /** <p/>
     * <b>Workflow</b> nom de la propriété contenant les infos de suivi du workflow.
     **/
    public static String workflowKey = "Workflow";
    /**
     * Step states 0 to 3 are stored in stateByStep, while the WORKFLOW_* values go into
     * currentWorkflowState and are returned by saveData. Some values are shared across the two
     * sets: STATE_IN_PROGRESS and WORKFLOW_STATE_BACK are both 1, and STATE_WAITING and
     * WORKFLOW_STATE_PAUSED are both 3. History entries store either kind in stepState, so a
     * comparison against one constant also matches its twin.
     */
    public static int STATE_PENDING = 0;
    public static int STATE_IN_PROGRESS = 1;
    public static int STATE_DONE = 2;
    public static int STATE_WAITING = 3;
    public static int WORKFLOW_NONE = 0;
    public static int WORKFLOW_STATE_SENT = 2;
    public static int WORKFLOW_STATE_BACK = 1;
    public static int WORKFLOW_STATE_PAUSED = 3;
    public static int WORKFLOW_STATE_END = 4;

    private static String logTag = CrashLogger.classTag(FormWorkflowManager.class);

    /**
     * Every method here reads or writes this state. The constructor guarantees it is non-null, but
     * setWorkflowData can replace it with whatever the caller passes.
     */
    private WorkflowData workflowData;

    /**
     * Le formManager
     **/
    private FormManager formManager;

    /** Les étapes du workflow **/
    private LinkedHashMap<String, WorkflowItem> steps;
    private int stepIndex;
    /** Le dernier index **/
	private int lastStepIndex = -1;


    //------------------------------------------------------------------------
    // Constructeurs
    //------------------------------------------------------------------------
    // <editor-fold defaultstate="collapsed" desc="Constructeurs">

    /**
     * On passe les données de suivi du workflow
     *
     * @param formManager
     * @param infosWorkflow
     */
    public FormWorkflowManager(FormManager formManager, String infosWorkflow) {
        this.formManager = formManager;
        this.steps = new LinkedHashMap<String, WorkflowItem>();
        // parseWorkflowData returns null only when the JSON cannot be read, so a malformed payload
        // falls back to an empty WorkflowData instead of leaving the field null.
        this.workflowData = parseWorkflowData(infosWorkflow);
        if (this.workflowData == null) {
            this.workflowData = new WorkflowData();
        }
    }

    // </editor-fold>

    /** <p/>
     * <b>parseWorkflowData</b> analyse le JSON contenant les données du workflow.
     *
     * @param infosWorkflow contient les données du workflow.
     * @return WorkflowData
     **/
    public static WorkflowData parseWorkflowData(String infosWorkflow) {
        WorkflowData result = null;
        // An empty or null string yields a fresh WorkflowData. Only a read failure below leaves
        // the result null, after logging it.
        if (!TextUtils.isEmpty(infosWorkflow)) {
            ObjectMapper objectMapper = JsonMapperProvider.getMapper();
            try {
                result = objectMapper.readValue(infosWorkflow, WorkflowData.class);
            } catch (IOException e) {
                CrashLogger.getInstance().logThrowable(logTag, "Impossible de récupérer les informations de suivi du workflow", e);
            }
        } else {
            result = new WorkflowData();
        }
        return result;
    }

    /**
     * <p/>
     * <b>setupStepView</b> met en place les paramètres lives de la step.
     *
     * @param stepItem
     **/
    private void setupStepView(WorkflowItem stepItem) {
        String currentStepId = stepItem.getFieldDesc().id;

        boolean readOnly = formManager.isReadOnly();
        // A step is locked when the whole form is read-only or when the step is already DONE. The
        // comparison unboxes the stored Integer, so the step needs an entry in stateByStep;
        // findFirstActionableStep fills one in for every registered step when the counts differ.
        if (!readOnly) {
            readOnly = workflowData.stateByStep.get(currentStepId) == STATE_DONE;
        }

        // si le mode est readonly, on positionne
        if (readOnly) {

            stepItem.setReadOnly(true);

        } else {

            stepItem.updateReadOnly();
            // Editable steps switch their scope off here, and deactivateStep switches it back on
            // when the user leaves the tab; the two calls mirror each other.
            stepItem.getFormContext().scope.setActive(false);
        }
        stepItem.setWorkflowState(true);

        // On indique la step en cours pour moi
        this.workflowData.currentStepForMe = currentStepId;

        // An id missing from steps gives -1 from getStepIndex, and that value is passed to the
        // header as is.
        formManager.getHeader().markCurrentTab(getStepIndex(currentStepId));

        // On indique que l'on est en cours de traitement.
        if (!readOnly) {
            // Opening an editable step moves it to IN_PROGRESS; recordHistory fills an entry only
            // while the step is in that state.
            workflowData.stateByStep.put(currentStepId, STATE_IN_PROGRESS);
        }
    }

    /**
     * The last history entry is reused when its author equals the app key and its stepId equals
     * currentStepId, unless stepState is WORKFLOW_STATE_BACK; otherwise a new entry is appended.
     * Fields are written only while the step is IN_PROGRESS. Example: if the last entry is (author
     * X, step B) and X saves B with stepState 2, that entry is overwritten; with stepState 1 a new
     * entry is added.
     */
    private void recordHistory(String currentStepId, int stepState) {
        String user = BaseApplication.getAppKey();
        HistoricalStepData historicalStepData = null;
        boolean newEntry = true;
        if (workflowData.historicalStepDataList == null) {
            workflowData.historicalStepDataList = new ArrayList<HistoricalStepData>();
        } else if (!workflowData.historicalStepDataList.isEmpty()) {
            // Re-utiliser la dernière entrée
            historicalStepData = workflowData.historicalStepDataList.get(workflowData.historicalStepDataList.size() - 1);
            if (historicalStepData != null) {
                if (!TextUtils.isEmpty(historicalStepData.author) && StringHelper.equalsIgnoreEmpty(historicalStepData.author, user)) {
                    // A stepState of 1 (WORKFLOW_STATE_BACK, the same value as STATE_IN_PROGRESS)
                    // always forces a new entry, so a return always appears as its own record.
                    if (!TextUtils.isEmpty(currentStepId) && StringHelper.equalsIgnoreEmpty(currentStepId, historicalStepData.stepId) && stepState != WORKFLOW_STATE_BACK) {
                        newEntry = false;
                    }
                }
            }

        }
        WorkflowItem currentStep = steps.get(currentStepId);
        if (currentStep != null) {

            Integer currentState = workflowData.stateByStep.get(currentStepId);
            StepWKFDesc currentStepDesc = (StepWKFDesc) currentStep.getFieldDesc();

            if (newEntry) {
                historicalStepData = new HistoricalStepData();
                workflowData.historicalStepDataList.add(historicalStepData);
            }
            if (currentState == STATE_IN_PROGRESS) {
                historicalStepData.author = user;
                historicalStepData.editedAtDate = new Date();
                historicalStepData.stepId = currentStepDesc.id;
                historicalStepData.stepLabel = currentStepDesc.label;
                historicalStepData.stepState = stepState;
            }
        }

    }

    /** <p/>
     * <b>refreshHeader</b> rafraichit le FormHeader.
     **/
    private void refreshHeader() {
        // refresh tolerates a form without a header, whereas addStep, setupStepView and
        // onTabSelected call getHeader without this check.
        if (formManager.getHeader() != null) {
            formManager.getHeader().refresh();
        }
    }

    //----------------------------------------------------------------
    // Navigation
    //----------------------------------------------------------------

    private void advanceToNextStep() {
        if (formManager.isReadOnly()) {
            return;
        }
        BaseApplication.getAppKey();
        String currentStepId = this.workflowData.currentStep;
        WorkflowItem currentStep = steps.get(currentStepId);
        if (currentStep == null) {
            workflowData.userCanContinue = false;
            return;
        }

        if (workflowData.historicalStepDataList == null) {
            workflowData.historicalStepDataList = new ArrayList<HistoricalStepData>();
        }

        this.workflowData.currentStep = currentStep.getFieldDesc().id;
        this.workflowData.stateByStep.put(currentStep.getFieldDesc().id, STATE_WAITING);
        this.workflowData.currentWorkflowState = WORKFLOW_STATE_PAUSED;
        this.workflowData.userCanContinue = false;

    }

    private void scrollToStep(String stepId) {
        // Selection goes through CustomFormHeader, and an unknown id gives position -1, which is
        // passed to selectTab unchanged.
        int pos = getStepIndex(stepId);

        CustomFormHeader header = formManager.getHeader();
        if (header != null) {
            header.selectTab(pos);
        } else {
            CrashLogger.getInstance().logError(logTag, "Pas de customFormHeader !!!");
        }
    }

    private void deactivateStep(WorkflowItem stepItem) {
        // Undoes setupStepView for the tab being left: the step becomes read-only, leaves workflow
        // mode and has its scope reactivated. A step left while IN_PROGRESS drops back to PENDING,
        // while DONE and WAITING are kept; a null item (no previous tab) is ignored.
        if (stepItem == null) {
            return;
        }
        String stepId = stepItem.getFieldDesc().id;
        stepItem.setReadOnly(true);
        stepItem.setWorkflowState(false);
        stepItem.getFormContext().scope.setActive(true);
        // currentStepForMe stays empty until onTabSelected calls setupStepView for the new tab
        // right after this.
        this.workflowData.currentStepForMe = "";
        if (this.workflowData.stateByStep.get(stepId) == STATE_IN_PROGRESS) {
            this.workflowData.stateByStep.put(stepId, STATE_PENDING);
        }
    }

    //------------------------------------------------------------------------
    // Steps
    //------------------------------------------------------------------------
    // <editor-fold defaultstate="collapsed" desc="Steps">

    /** <p/>
     * <b>getStepAt</b> permet de recup l'item à une position donnée.
     *
     * @param stepIndex
     * @return
     */
    private WorkflowItem getStepAt(int stepIndex) {
        // Walks the insertion-ordered values, counting the index down to zero. With steps A, B, C,
        // index 2 returns C, while index 3 or -1 returns null.
        if (stepIndex < 0) {
            return null;
        }
        Collection<WorkflowItem> coll = steps.values();
        Iterator<WorkflowItem> you = coll.iterator();
        while (you.hasNext()) {
            WorkflowItem item = you.next();
            if (stepIndex == 0) {
                return item;
            }
            stepIndex--;
        }
        return null;
    }

    /**
     * Retourne l'étape suivante
     *
     * @param currentStepItem
     * @return
     */
    private WorkflowItem getNextStep(WorkflowItem currentStepItem) {

        WorkflowItem result = null;
        if (currentStepItem == null) {
            return result;
        }
        // Returns the item registered right after the one with the same id, using exact id
        // comparison. The last step or an id not in steps gives null, which goForward treats as
        // the end of the workflow.
        String stepId = currentStepItem.getFieldDesc().id;
        Collection<WorkflowItem> coll = steps.values();
        Iterator<WorkflowItem> you = coll.iterator();

        // recherche de la prochaine étape
        boolean next = false;
        while (you.hasNext()) {
            WorkflowItem item = you.next();
            if (item.getFieldDesc().id.compareTo(stepId) == 0) {
                next = true;
                continue;
            }
            if (next == true) {
                result = item;
                break;
            }
        }

        return result;
    }

    /**
     * Retourne l'id de l'étape suivante
     *
     * @param currentStepId
     * @return
     */
    private String getNextStepId(String currentStepId) {
        // Same walk as getNextStep but by id. With A, B, C, B gives C, while C, an unknown id or
        // an empty id gives null.
        if (TextUtils.isEmpty(currentStepId)) {
            return null;
        }
        WorkflowItem item = null;
        String result = null;
        Collection<WorkflowItem> coll = steps.values();
        Iterator<WorkflowItem> you = coll.iterator();

        // recherche de la prochaine étape
        boolean next = false;
        while (you.hasNext()) {
            item = you.next();
            if (item.getFieldDesc().id.compareTo(currentStepId) == 0) {
                next = true;
                continue;
            }
            if (next == true) {
                result = item.getFieldDesc().id;
                break;
            }
        }

        return result;
    }

    /**
     * Retourne l'id de l'étape précédente
     *
     * @param currentStepId
     * @return
     */
    private String getPreviousStepId(String currentStepId) {
        String result = null;
        // previousStep trails one item behind the walk, so the first step yields null and so does
        // an id not in steps. With A, B, C, B gives A.
        if (!TextUtils.isEmpty(currentStepId)) {
            WorkflowItem item = null;
            Collection<WorkflowItem> coll = steps.values();
            Iterator<WorkflowItem> you = coll.iterator();

            // recherche de la step précédente
            String previousStep = null;
            while (you.hasNext()) {
                item = you.next();
                if (item.getFieldDesc().id.compareTo(currentStepId) == 0) {
                    result = previousStep;
                    break;
                }
                previousStep = item.getFieldDesc().id;
            }
        }
        return result;
    }

    /** <p/>
     * <b>getStepIndex</b> permet de recup l'index du tab.
     *
     * @param stepId
     * @return
     */
    private int getStepIndex(String stepId) {
        // Returns the id's position in insertion order, which matches the tab order created by
        // addStep; unknown ids are logged and give -1.
        int index = 0;
        Set<String> lst = steps.keySet();

        for (String key : lst) {
            if (key.equals(stepId)) {
                return index;
            }
            index++;
        }
        CrashLogger.getInstance().logError(logTag, String.format("getStepIndex %1$s not found. mDicoStep.size=%2$d", stepId, steps.size()));
        return -1;
    }

    // </editor-fold>

    //------------------------------------------------------------------------
    // Propriétés
    //------------------------------------------------------------------------
    // <editor-fold defaultstate="collapsed" desc="Propriétés">

    /** <p/>
     * <b>extractWorkflowJson</b> renvoie la partie JSON relative au workflow.
     *
     * @param formData
     * @return
     **/
    public static String extractWorkflowJson(ObjectNode formData) {
        String result = null;
        // Returns the Workflow node re-serialized as JSON text, ready for parseWorkflowData. The
        // result is null when formData is null or has no such property.
        if (formData != null && formData.has(workflowKey)) {
            String jsonWKF = formData.get(workflowKey).toString();
            result = jsonWKF;
        }
        return result;
    }

    // </editor-fold>

    private boolean isStepVisible(WorkflowItem parentSet) {
        StepWKFDesc desc = (StepWKFDesc) parentSet.getFieldDesc();
        if (DebugFlags.enabled) {
            CrashLogger.getInstance().logDebug(logTag, String.format("isVisibleForUser=%1$s", desc.id));
        }
        // The step's transition operator decides: with no operator the step is visible, otherwise
        // the evaluation result is used and a missing result counts as not visible. goForward uses
        // this to gate leaving the current step, and onTabSelected uses it to gate reaching a
        // step.
        boolean result = true;
        Operator op = desc.getTransition();
        if (op != null) {
            OperatorResult opRes = op.eval(null, parentSet);
            result = false;
            if (opRes != null && opRes.EvalResult != null) {
                result = (boolean) opRes.EvalResult;
            }
        }
        return result;
    }


    /**
     * Handles action 3 from saveData. The first step, an unknown currentStep or an absent history
     * list all leave userCanContinue false.
     */
    private void goBack() {
        if (formManager.isReadOnly()) {
            return;
        }
        String user = BaseApplication.getAppKey();
        String currentStepId = this.workflowData.currentStep;
        WorkflowItem currentStep = steps.get(currentStepId);

        HistoricalStepData historicalStepData = null;
        if (currentStep == null) {
            workflowData.userCanContinue = false;
            return;
        }
        String previousStepId = getPreviousStepId(currentStep.getFieldDesc().id);
        if (TextUtils.isEmpty(previousStepId)) {
            workflowData.userCanContinue = false;
            return;
        }

        if (workflowData.historicalStepDataList != null) {
            // recherche de la dernière validation de l'étape précédente
            for (int i = workflowData.historicalStepDataList.size() - 1; i >= 0; --i) {
                historicalStepData = workflowData.historicalStepDataList.get(i);
                if (historicalStepData != null && StringHelper.equalsIgnoreEmpty(historicalStepData.stepId, previousStepId)
                        && historicalStepData.stepState == STATE_DONE) {
                    break;
                }
                historicalStepData = null;
            }
            this.workflowData.currentWorkflowState = WORKFLOW_STATE_BACK;
            this.workflowData.stateByStep.put(currentStep.getFieldDesc().id, STATE_WAITING);
            this.workflowData.stateByStep.put(previousStepId, STATE_IN_PROGRESS);

            // recordHistory sets author and stepState together. Example with steps A and B where
            // user X validated A: if X goes back from B, currentStep becomes A and X may continue.
            // If user Y does the same, B is WAITING and A is IN_PROGRESS, but Y is stopped and
            // currentStep stays on B.
            if (historicalStepData != null && historicalStepData.author.equalsIgnoreCase(user)) {
                this.workflowData.currentStep = previousStepId;
                this.workflowData.currentStepForMe = previousStepId;
                this.workflowData.userCanContinue = true;
                return;
            }
            this.workflowData.currentWorkflowState = WORKFLOW_STATE_BACK;
            this.workflowData.userCanContinue = false;

        } else {
            // With no history there is nobody to hand the step back to, so only the current step
            // is marked WAITING and the previous step's state is left unchanged.
            workflowData.historicalStepDataList = new ArrayList<HistoricalStepData>();
            this.workflowData.currentWorkflowState = WORKFLOW_STATE_BACK;
            this.workflowData.currentStep = currentStep.getFieldDesc().id;
            this.workflowData.stateByStep.put(currentStep.getFieldDesc().id, STATE_WAITING);
            this.workflowData.userCanContinue = false;
        }
    }

    private void goForward() {
        if (formManager.isReadOnly()) {
            return;
        }
        String currentStepId = this.workflowData.currentStep;
        WorkflowItem currentStep = steps.get(currentStepId);
        if (currentStep == null) {
            workflowData.userCanContinue = false;
            return;
        }

        // The current step's transition must evaluate true to move on. If it does not, the
        // workflow is still reported as SENT, but userCanContinue is false and no step state
        // changes here, so saveData shows the cannot-continue error.
        if (isStepVisible(currentStep)) {
            // recherche de la prochaine
            FormUnit nextStep = getNextStep(currentStep);

            if (nextStep == null) {
                // si aucune étape n'est retenue, le suivi est arrivé à son terme
                this.workflowData.currentWorkflowState = WORKFLOW_STATE_END;
                this.workflowData.userCanContinue = false;

            } else {

                // on peut continuer
                this.workflowData.currentWorkflowState = WORKFLOW_STATE_SENT;
                // currentStep itself is not advanced here; only currentStepForMe moves, and the
                // next saveData copies it into currentStep.
                this.workflowData.currentStepForMe = ((FormUnit) nextStep).getFieldDesc().id;
                this.workflowData.stateByStep.put(currentStep.getFieldDesc().id, STATE_DONE);
                this.workflowData.stateByStep.put(workflowData.currentStepForMe, STATE_IN_PROGRESS);

                this.workflowData.userCanContinue = true;
            }

        } else {
            // step caché
            this.workflowData.currentWorkflowState = WORKFLOW_STATE_SENT;
            this.workflowData.userCanContinue = false;
        }
    }

    /** <p/>
     * <b>refresh</b> mise à jour du workflow.
     *
     **/
    public void refresh(boolean fromSetFormData) {
        // Re-derives the step to show from the saved state and selects its tab.
        refreshHeader();

        // On cherche la première étape à traiter du workflow
        String nextStepId = this.findFirstActionableStep();
        scrollToStep(nextStepId);
    }

    /**
     * Applies a navigation action, stores the resulting WorkflowData under workflowKey in formData
     * and returns currentWorkflowState. Actions other than 1, 3 and 4 record history with state 1,
     * which always adds an entry, but they navigate nowhere and raise no error.
     */
    public int saveData(HashMap<String, Object> formData, int action) {

        if (DebugFlags.enabled) {
            CrashLogger.getInstance().logDebug(logTag, "saveData");
        }
        // Si l'étape courante est déjà terminée, on passe directement à l'étape suivante
        boolean actionPerformed = true;
        // Action 1 on a step that is already DONE only moves currentStep and currentStepForMe to
        // the next step and allows continuing; actionPerformed then skips history and goForward.
        // If there is no next step, the normal path runs.
        if (action == 1) {
            if (workflowData != null && !TextUtils.isEmpty(workflowData.currentStepForMe)) {
                if (workflowData.stateByStep.get(workflowData.currentStepForMe) == STATE_DONE) {
                    String nextStep = getNextStepId(this.workflowData.currentStepForMe);
                    if (!TextUtils.isEmpty(nextStep)) {
                        this.workflowData.currentStep = nextStep;
                        this.workflowData.currentStepForMe = nextStep;
                        this.workflowData.userCanContinue = true;
                        actionPerformed = false;
                    }
                }
            }
        }
        // In read-only mode nothing is recorded or navigated, but the data is still written to
        // formData and the error check still runs.
        if (!formManager.isReadOnly()) {

            // Filtrage en fonction du mode (1 : avancer, 3 : revenir, 4 : suspendre).
            int stepState = STATE_IN_PROGRESS;
            switch (action) {
                case 1:
                    stepState = STATE_DONE;
                    break;

                case 3:
                    stepState = STATE_WAITING;
                    break;

                case 4:
                    // Suspend records WORKFLOW_STATE_PAUSED, whose value equals STATE_WAITING, so
                    // findFirstActionableStep later reads it as WAITING.
                    stepState = WORKFLOW_STATE_PAUSED;
                    break;
            }

            if (actionPerformed) {
                // On enregistre dans l'historique
                String currentStep = this.workflowData.currentStep = this.workflowData.currentStepForMe;
                recordHistory(currentStep, stepState);

                switch (action) {
                    case 1:
                        goForward();
                        break;

                    case 3:
                        goBack();
                        break;

                    case 4:
                        advanceToNextStep();
                        break;
                }
            }
        }

        // The WorkflowData object itself goes into the map, not a JSON string.
        formData.put(workflowKey, this.workflowData);

        // Gestion erreur
        if (((action == 1) || (action == 3) || (action == 4)) && !canContinue() && (this.workflowData.currentWorkflowState != WORKFLOW_STATE_END)) {
            Context context = BaseApplication.getInstance();
            ErrorNotifier.showError(context, logTag, context.getString(StringRes.workflowCannotContinue));
        }
        return this.workflowData.currentWorkflowState;
    }

    /**
     * Reopens the tab of currentStepForMe without recomputing anything, unlike refresh.
     */
    public void restoreState() {

        if (DebugFlags.enabled) {
            CrashLogger.getInstance().logDebug(logTag, "restoreState");
        }
        // On place le scroller sur la bonne step
        scrollToStep(this.workflowData.currentStepForMe);
    }

    /** <p/>
     * <b>setWorkflowData</b> mutateur de private WorkflowData workflowData.
     *
     * @param workflowData
     **/
    public void setWorkflowData(WorkflowData workflowData) {
        // Nothing is recomputed or rescrolled here.
        this.workflowData = workflowData;
    }

    public boolean canGoBack() {
        boolean result = false;
        // Going back is allowed only away from the first step. It is then allowed on the last
        // step, or while the current step is IN_PROGRESS and the next step is not yet DONE.
        // Example with A, B, C where B is IN_PROGRESS: C PENDING gives true, C DONE gives false.
        // Both lookups unbox stored states, so those steps need entries.
        if (!this.isFirstStep()) {
            if (workflowData != null && !TextUtils.isEmpty(workflowData.currentStepForMe)) {
                int currentStepState = workflowData.stateByStep.get(workflowData.currentStepForMe);

                String nextStep = getNextStepId(this.workflowData.currentStepForMe);
                if (TextUtils.isEmpty(nextStep)) {
                    result = true;
                } else {
                    int nextStepState = workflowData.stateByStep.get(nextStep);
                    if ((currentStepState == STATE_IN_PROGRESS) && (nextStepState != STATE_DONE)) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * canContinue permet d'indiquer si on est autorisé à aller à l'étape suivante
     * @return booléen
     */
    public boolean canContinue() {
        // Returns the flag last set by goForward, goBack, advanceToNextStep or saveData's shortcut
        // for an already completed step; setupStepView does not change it.
        return this.workflowData.userCanContinue;
    }

    /**
     * Fields on tabReselected.
     *
     * @param tab The selected tab.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting a tab only logs its step id; no state changes.
        String stepId = ((CustomFormHeader.TabEntry) tab.getTag()).getStepId();
        if (DebugFlags.enabled) {
            CrashLogger.getInstance().logDebug(logTag, String.format("onTabReselected=%1$s", stepId));
        }
    }


    /**
     * Fields on tabSelected.
     *
     * @param unSelect The tab to be deselected, or null.
     * @param select   The tab to be selected.
     */
    @Override
    public void onTabSelected(TabLayout.Tab unSelect, TabLayout.Tab select) {
        // A null unSelect means nothing was selected before. It becomes -1, so any selection then
        // counts as a forward move.
        int positionToUnselect= unSelect == null ? -1 : unSelect.getPosition();
        int positionToSelect= select.getPosition();
        if (DebugFlags.enabled) {
            CrashLogger.getInstance().logDebug(logTag, String.format("onTabSelected positionToUnselect=%1$d positionToSelect=%2$d", positionToUnselect, positionToSelect));
        }
        String stepIdToSelect = ((CustomFormHeader.TabEntry) select.getTag()).getStepId();
        // The target step is looked up by the tab's step id, while previousStep comes from the
        // left tab's position, so both rely on tab positions matching the insertion order in
        // steps. At the end, deactivateStep clears currentStepForMe and setupStepView sets it
        // again, which is why they run in that order.
        WorkflowItem currentStep = steps.get(stepIdToSelect);

        WorkflowItem previousStep = positionToUnselect != -1 ? getStepAt(positionToUnselect) : null;
        WorkflowItem nextStep = null;

        // On refuse la navigation si l'étape n'est pas terminée
        if (!formManager.isReadOnly() && positionToSelect > positionToUnselect) {
            // On vérifie que l'étape initiale est terminée
            if (previousStep != null && workflowData.stateByStep.get(previousStep.getFieldDesc().id) != STATE_DONE) {
                formManager.getHeader().cancelSelection();
                Context context = BaseApplication.getInstance();
                ErrorNotifier.showError(context, logTag, context.getString(StringRes.stepNotCompleted));
                return;
            }

            // L'étape suivante est accessible si l'étape précédente est terminée
            int currentStepState = workflowData.stateByStep.get(stepIdToSelect);
            if (currentStepState != STATE_DONE) {

                if (positionToSelect > 0) {
                    nextStep = getStepAt(positionToSelect - 1);
                }

                if (nextStep != null) {
                    int checkingStepState = workflowData.stateByStep.get(nextStep.getFieldDesc().id);

                    if (checkingStepState == STATE_DONE) {
                        if (!isStepVisible(nextStep)) {
                            formManager.getHeader().cancelSelection();
                            ErrorNotifier.showErrorRes(BaseApplication.getInstance(), logTag, StringRes.stepNotReachable);
                            return;
                        }
                    } else {
                        formManager.getHeader().cancelSelection();
                        Context context = BaseApplication.getInstance();
                        ErrorNotifier.showError(context, logTag, context.getString(StringRes.stepNotCompleted));
                        return;
                    }
                }
            }
        }
        // On désactive l'étape précédente
        deactivateStep(previousStep);

        // On active la step courante
        setupStepView(currentStep);
    }


    /** <p/>
     * <b>addStep</b> ajoute une étape au workflow.
     *
     * @param item
     **/
    public void addStep(WorkflowItem item) {
        // Insertion order here defines the step sequence for every position, next and previous
        // lookup, so steps must be added in workflow order. A repeated id replaces the stored item
        // in its original position, yet the header still gets another tab.
        String stepId = item.getFieldDesc().id;

        if (DebugFlags.enabled) {
            CrashLogger.getInstance().logDebug(logTag, String.format("addStep %1$s", stepId));
        }
        // On range l'étape par son id dans un dictionnaire
        steps.put(stepId, item);
        // The manager registers itself as the tab listener, which is how tab changes reach
        // onTabSelected; the header must already exist at this point.
        formManager.getHeader().addTab(stepId, item, this, item.getFieldDesc().label);
    }

    /** <p/>
     * <b>getCurrentStep</b> accesseur de l'étape courante.
     *
     **/
    public String getCurrentStep() {
        // Returns currentStep, which saveData syncs from currentStepForMe, or an empty string when
        // no data is set.
        if (workflowData != null) {
            return workflowData.currentStep;
        } else {
            return "";
        }
    }

    /** <p/>
     * <b>getWorkflowData</b> accesseur de private WorkflowData workflowData.
     *
     **/
    public WorkflowData getWorkflowData() {
        return workflowData;
    }

    /** <p/>
     * <b>getWorkflowState</b> renvoie l'état courant du workflow.
     *
     **/
    public int getWorkflowState() {
        if (workflowData != null) {
            return workflowData.currentWorkflowState;
        } else {
            return WORKFLOW_NONE;
        }
    }

    /** <p/>
     * <b>findFirstActionableStep</b> permet de trouver la première étape à traiter.
     *
     * @return Le premier id de la première étape actionnable ou null si une problème est survenu.
     **/
    public String findFirstActionableStep() {

        // When stateByStep has as many entries as there are steps, the saved currentStepForMe is
        // returned as is and stepIndex is left unchanged. Otherwise every step is reset to PENDING
        // and the history is replayed in list order, so the last entry for a step sets its state.
        if (workflowData.stateByStep != null && workflowData.stateByStep.size() == steps.size()) {
            return workflowData.currentStepForMe;
        } else {
            Set<String> keys = steps.keySet();
            Iterator<String> stepIterator = keys.iterator();

            // On indique les étapes à PENDING
            while (stepIterator.hasNext()) {
                workflowData.stateByStep.put(stepIterator.next(), STATE_PENDING);
            }

            // On marque toutes celles qui ont une entrée dans le tableau d'historique
            if (workflowData.historicalStepDataList != null) {
                Iterator<HistoricalStepData> historicalStepDataIterator = workflowData.historicalStepDataList.iterator();
                while (historicalStepDataIterator.hasNext()) {
                    HistoricalStepData item = historicalStepDataIterator.next();
                    workflowData.stateByStep.put(item.stepId, item.stepState);
                }
            }
        }
        // On recherche le premier actionnable
        String result = null;
        if (!TextUtils.isEmpty(workflowData.currentStep)) {

            String stepId = workflowData.currentStep;
            Integer stepState = workflowData.stateByStep.get(stepId);
            // If currentStep is not WAITING, the walk goes forward from it to the first step whose
            // state is known and not DONE. Example: A, B, C with history A DONE and currentStep A
            // returns B and sets stepIndex to 1.
            if (stepState == null || stepState != STATE_WAITING) {
                do {
                    stepState = workflowData.stateByStep.get(stepId);
                    if (stepState != null && stepState != STATE_DONE) {
                        stepIndex = getStepIndex(stepId);
                        lastStepIndex = stepIndex;
                        result = getStepAt(stepIndex).getFieldDesc().id;
                        break;
                    }
                    stepId = getNextStepId(stepId);
                } while (!TextUtils.isEmpty(stepId));
            } else {
                // A WAITING current step (sent back or suspended) reopens the step before it as
                // IN_PROGRESS. On the first step nothing is found and the fallback below applies.
                stepId = getPreviousStepId(stepId);
                if (!TextUtils.isEmpty(stepId)) {
                    workflowData.stateByStep.put(stepId, STATE_IN_PROGRESS);
                    stepIndex = getStepIndex(stepId);
                    lastStepIndex = stepIndex;
                    result = getStepAt(stepIndex).getFieldDesc().id;
                }
            }
        }
        // With no usable currentStep, or when every step from it onward is DONE, the fallback
        // returns the first registered step, or null when steps is empty.
        if (TextUtils.isEmpty(result)) {
            Set<String> keys = steps.keySet();
            Iterator<String> it = keys.iterator();
            if (it.hasNext()) {
                result = it.next();
                stepIndex = 0;
            }
        }
        return result;
    }

    public boolean isCurrentStepForMe(WorkflowItem item) {
        // Uses an exact, case-sensitive id match against currentStepForMe and gives false when no
        // data or no open step is set.
        return (workflowData != null) && (workflowData.currentStepForMe != null) && (item.getFieldDesc().id.compareTo(workflowData.currentStepForMe) == 0);
    }

    public boolean isFirstStep() {
        String firstStepKey = "";
        if (steps != null && steps.keySet().size() > 0) {
            Set<String> keys = steps.keySet();
            firstStepKey = keys.iterator().next();
        }

        // Compares exactly against the first inserted id. An empty currentStepForMe gives false,
        // and with no steps any non-empty id differs from the empty key.
        return !TextUtils.isEmpty(workflowData.currentStepForMe) && (workflowData.currentStepForMe.compareTo(firstStepKey) == 0);
    }

    /** <p/>
     * <b>isFirstStepId</b> indique si stepId est la première étape.
     *
     * @param stepId
     * @return
     **/
    public boolean isFirstStepId(String stepId) {
        String firstStepKey = "";
        if (steps != null && steps.keySet().size() > 0) {
            Set<String> keys = steps.keySet();
            firstStepKey = keys.iterator().next();
        }

        // Ignores case, unlike isFirstStep. With no steps the key is empty, so only an empty
        // stepId matches.
        return (stepId.compareToIgnoreCase(firstStepKey) == 0);
    }

    /** <p/>
     * <b>isStepCompleted</b> indique si l'étape est terminée?
     *
     * @param item
     * @return
     **/
    public boolean isStepCompleted(WorkflowItem item) {
        boolean result = false;
        if (this.workflowData != null && this.workflowData.stateByStep != null) {
            Integer stepState = workflowData.stateByStep.get(item.getFieldDesc().id);
            // A step with no recorded state counts as not completed.
            result = stepState != null && stepState == STATE_DONE;
        }
        return result;
    }
}
