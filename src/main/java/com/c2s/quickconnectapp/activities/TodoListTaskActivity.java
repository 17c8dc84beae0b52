package com.c2s.quickconnectapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.c2s.formlib.data.ResultSet;
import com.c2s.formlib.model.IActivityItemManagerDispatchResult;
import com.c2s.formlib.model.IFormFragmentFinder;
import com.c2s.formlib.model.itemsdata.ContainerFieldData;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.itemsdata.FieldDataList;
import com.c2s.formlib.model.services.FormManagerEventArgs;
import com.c2s.formlib.model.services.HostFormServiceRequest;
import com.c2s.formlib.model.services.IHostBaseManager;
import com.c2s.formlib.model.services.IHostBasefieldService;
import com.c2s.formlib.model.services.IHostEventsFormManager;
import com.c2s.formlib.model.services.IHostFormService;
import com.c2s.formlib.model.services.ValueChangedEventArgs;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import action.dialog.ItemResultListener;
import action.dialog.FormFragment;

import app.support.DialogHelper;

import app.velsatro.FormDataViewModel;
import app.velsatro.FormListViewModel;

import quickconnect.R;

import app.forms.ui.TaskPageAdapter;

import app.core.BaseApplication;

import app.core.LocaleUtils;
import app.form.FormTemplateProvider;
import app.formdata.FormDefinition;
import app.formdata.TodoListPlan;
import app.formdata.TodoListTask;
import app.repository.AccountRepository;
import app.repository.ContactRepository;
import app.formdata.TodoListTaskEdit;

import app.form.field.BaseField;
import app.form.field.ContainerField;
import app.form.field.FormUnit;

import json.JsonMapperProvider;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TodoListTaskActivity extends QuickConnectBaseActivity implements View.OnClickListener,
        ItemResultListener, IFormFragmentFinder, IHostEventsFormManager, IHostFormService, IHostBaseManager {

    RecyclerView recyclerView;
    Button previousButton, nextButton, completeButton, undoButton;
    TextView titleView;
    TaskPageAdapter taskAdapter;
    FormFragment formFragment;
    /**
     * Index in tasks of the task on screen. Navigation keeps it within 0..tasks.size()-1, and it
     * is saved across recreation under "key_saved_position".
     */
    int currentIndex;
    List<TodoListTask> tasks;
    String todoListId;
    boolean readOnly = false;
    LinearLayout containerLayout;
    /**
     * saveCurrentTask sets currentTaskId and savedTaskId to the taskId of the task being left,
     * just before clickOk. So onResultReceived keys the answer to that task, not to the one being
     * navigated to.
     */
    String currentTaskId;
    String savedTaskId;

    FormListViewModel taskViewModel;
    FormDataViewModel answerViewModel;

    @Override
    public boolean onResultReceived(FormFragment fragment, ResultSet data, boolean isClosing) {
        // Read-only lists never write answers. Results flagged as on-pause are skipped too, so
        // only saves from navigation are stored.
        if (!readOnly) {
            if (!data.isOnPause()) {
                String mobileSyncInfoString = data.getSerializedEditedData();
                TodoListTaskEdit formData = new TodoListTaskEdit();
                // Both ids hold the same taskId here (see saveCurrentTask), so the key depends on
                // one task only.
                formData.id = TodoListTask.joinKeys(savedTaskId, currentTaskId);
                formData.todoListId = todoListId;
                formData.taskId = currentTaskId;
                formData.editedData = mobileSyncInfoString;
                formData.editedAt = new Date();
                formData.userUpn = BaseApplication.getAppKey();
                // Every saved answer is written with these fixed dataState and transferState values,
                // whatever the task's own state is.
                formData.dataState = 2;
                formData.transferState = 1;
                answerViewModel.saveFormData(formData);
            }
        }

        // Returns true whether or not anything was saved.
        return true;
    }

    @Override
    public void onValueChanged(ValueChangedEventArgs e) {

    }

    @Override
    public void onItemUpdated(FormFragment fragment) {

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public IActivityItemManagerDispatchResult getFormFragment() {
        // Found by the tag "SupportFragmentTag" on first use, then cached. It stays null while no
        // fragment with that tag is attached.
        if (formFragment == null) {
            formFragment = (FormFragment) getSupportFragmentManager()
                    .findFragmentByTag("SupportFragmentTag");
        }

        return formFragment;
    }

    @Override
    public Object callService(HostFormServiceRequest request) {
        // Answered as the form screen answers it (Uri for 100/101, this activity for 103/104, ...).
        return FormActivity.answerService(this, request);
    }

    @Override
    public void callServiceAsync(HostFormServiceRequest request, IHostBasefieldService callback) {

    }

    @Override
    public void onFormFinishLoaded(FormManagerEventArgs e) {
        DialogHelper.reset();
        // Showing a task needs the loaded form, since showCurrentTask looks up the task's group
        // through formFragment.
        showCurrentTask();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btnNext) {
            goToNextTask();
        } else if (id == R.id.btnPrevious) {
            goToPreviousTask();
        } else if (id == R.id.btnDone) {
            // Done marks the task and then moves on. goToNextTask first saves the form answers of
            // this task.
            markTaskDone(tasks.get(currentIndex));
            goToNextTask();
        } else if (id == R.id.btnUndone) {
            // Undo only changes the status; the same task stays on screen.
            markTaskUndone(tasks.get(currentIndex));
        }
    }

    /**
     * Both extras are read back in onCreate. A missing read-only flag is treated as false there.
     */
    public static void startTodoListTask(Context context, String todoListId, boolean readOnly) {
        Intent intent = new Intent(context, TodoListTaskActivity.class);
        intent.putExtra("key_bundle_todo_list_id", todoListId);
        intent.putExtra("key_bundle_read_only", readOnly);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_list_tasks);

        previousButton = findViewById(R.id.btnPrevious);
        nextButton = findViewById(R.id.btnNext);
        completeButton = findViewById(R.id.btnDone);
        undoButton = findViewById(R.id.btnUndone);
        recyclerView = findViewById(R.id.recyclerView);
        titleView = findViewById(R.id.textView);
        containerLayout = findViewById(R.id.formContainer);
        taskAdapter = new TaskPageAdapter(this);
        recyclerView.setAdapter(taskAdapter);
        // The task page adapter is laid out as a two-column grid.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setHasFixedSize(true);

        completeButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        Bundle args = getIntent().getExtras();
        if (args != null) {
            todoListId = args.getString("key_bundle_todo_list_id");
            readOnly = args.getBoolean("key_bundle_read_only", false);
        }

        // get a new or existing ViewModel from the ViewModelProvider.
        answerViewModel = new ViewModelProvider(this).get(FormDataViewModel.class);
        taskViewModel = new ViewModelProvider(this).get(FormListViewModel.class);

        loadTasks();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the position written in onSaveInstanceState, falling back to the first task.
        currentIndex = savedInstanceState.getInt("key_saved_position", 0);
        DialogHelper.restoreState(savedInstanceState, this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("key_saved_position", currentIndex);
        DialogHelper.saveState(savedInstanceState, this);
    }

    private void loadTasks() {
        DialogHelper.showProgressDialog(this);

        final LiveData<List<TodoListTask>> liveData = taskViewModel.getFormList(todoListId);
        liveData.observe(this, new Observer<List<TodoListTask>>() {
            @Override
            public void onChanged(List<TodoListTask> tasks) {
                // ordered tasks first (ascending), unordered (0) tasks last
                Collections.sort(tasks, new Comparator<TodoListTask>() {
                    @Override
                    public int compare(TodoListTask task, TodoListTask task1) {
                        if (task.taskOrder > 0 && task1.taskOrder > 0) {
                            return task.taskOrder > task1.taskOrder ? 1 : (task.taskOrder < task1.taskOrder ? -1 : 0);
                        } else {
                            if (task.taskOrder == 0 && task1.taskOrder == 0) {
                                return 0;
                            }
                            // Exactly one taskOrder is 0 here, and the task with the positive one
                            // sorts first. For example, orders [0, 3, 1] become [1, 3, 0].
                            return task.taskOrder > 0 ? -1 : 1;
                        }
                    }
                });

                TodoListTaskActivity.this.tasks = tasks;
                runEmptyBackgroundTask();
                // One-shot observer. Later changes to the list are not delivered, so tasks is
                // never replaced while currentIndex points into it.
                liveData.removeObservers(TodoListTaskActivity.this);
            }
        });
    }

    /**
     * Saves and collapses the task being left before moving. On the last task the index stays put
     * and the same task is shown again.
     */
    private void goToNextTask() {
        saveCurrentTask();
        collapseCurrentGroup();
        if (currentIndex < tasks.size() - 1) {
            currentIndex++;
        }
        showCurrentTask();
    }


    /**
     * saveCurrentTask
     * la sauvegarde provoque l'appel du callback avec les valeurs modifiées --> onResultReceived
     */
    private void saveCurrentTask() {

        TodoListTask task = tasks.get(currentIndex);
        // onResultReceived, reached through clickOk, reads these two ids, so they must be set
        // before the call.
        currentTaskId = savedTaskId = task.taskId;

        formFragment.clickOk();
    }

    private void goToPreviousTask() {
        saveCurrentTask();
        collapseCurrentGroup();
        if (currentIndex > 0) {
            currentIndex--;
        }
        showCurrentTask();
    }

    /**
     * collapseCurrentGroup
     */
    private void collapseCurrentGroup() {
        View v = getCurrentFocus();
        if (v != null) {
            v.clearFocus();
        }

        TodoListTask task = tasks.get(currentIndex);
        // Same "grp_" + groupingKey key that showCurrentTask uses to expand the group.
        formFragment.getFormManager().getManager("grp_" + task.groupingKey).applyVisibility(false, false); // collapse group
    }

    /**
     * Builds the to-do form (the form the list plan includes) and attaches it under
     * "SupportFragmentTag"; onFormFinishLoaded then shows the current task.
     */
    private void runEmptyBackgroundTask() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                TodoListPlan plan = new AccountRepository().findByAlias(todoListId);
                final FormDefinition definition = (plan != null && plan.includeId != null)
                        ? new ContactRepository().getById(plan.includeId) : null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (definition == null || isFinishing()) {
                            DialogHelper.reset();
                            return;
                        }
                        formFragment = new FormFragment();
                        formFragment.setReadOnly(readOnly);
                        formFragment.setTemplateId(definition.formDefinitionId);
                        formFragment.setTemplateProvider(new FormTemplateProvider(definition, null, null, null,
                                LocaleUtils.getLanguageCode(), null));
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.formContainer, formFragment, "SupportFragmentTag").commit();
                    }
                });
            }
        });
        executor.shutdown();
    }

    /**
     * Walks the form tree, starting at the root managers when container is null. Every leaf whose
     * full id starts with taskId gets its answer, looked up by full id. Leaves with no answer, or
     * all leaves when answers is null, are set to "". Units whose id lacks the prefix are skipped
     * along with all their children.
     */
    private void fillGroupValues(ContainerField container, String taskId, Map<String, FieldData> answers) {

        BaseField formUnit;

        List<? extends FormUnit> lstChildren;

        if (container == null) {
            lstChildren = formFragment.getFormManager().getRootManagers();
        } else {
            lstChildren = container.getChildren();
        }

        for (FormUnit unit : lstChildren) {
            if (unit instanceof BaseField) {
                formUnit = (BaseField) unit;

                if (!formUnit.getFullId().startsWith(taskId)) {
                    continue;
                }

                if (formUnit instanceof ContainerField) {
                    container = (ContainerField) formUnit;
                    fillGroupValues(container, taskId, answers);
                } else {
                    if (answers != null && answers.containsKey(formUnit.getFullId())) {
                        formUnit.setValues(answers.get(formUnit.getFullId()));
                    } else {
                        formUnit.setValues("");
                    }
                }
            }
        }
    }

    /**
     * Flattens nested answer data into a map keyed by a dotted path. For example, a top-level
     * container "grp_5" holding field "q1" yields the key "grp_5.q1". fillGroupValues looks keys
     * up by getFullId().
     */
    private void flattenFieldData(String prefix, FieldData data, Map<String, FieldData> answers) {
        String key = null;

        if (data instanceof ContainerFieldData) {
            ContainerFieldData fgrp = (ContainerFieldData) data;
            for (FieldData child : fgrp.Value) {
                key = prefix != null ? prefix + "." + fgrp.Id : fgrp.Id;
                flattenFieldData(key, child, answers);
            }
        } else {
            key = prefix != null ? prefix + "." + data.Id : data.Id;
            answers.put(key, data);
        }
    }


    private void markTaskUndone(TodoListTask task) {
        task.state = 0;
        // Only the in-memory flag and the buttons change here; storage goes through taskViewModel.
        taskViewModel.deleteForm(task.taskId);

        updateActionButtons();
    }

    private void markTaskDone(TodoListTask task) {
        task.state = 1;
        taskViewModel.clearForms(task.taskId);

        updateActionButtons();
    }

    /**
     * loadAnswers
     * chargement des valeurs saisies
     */
    private void loadAnswers() {

        // Reads the stored answer JSON of the current task, parses it into a FieldDataList,
        // flattens it and fills the task's group. If parsing fails, the stack trace is printed and
        // the map stays empty, so every field is reset.
        final TodoListTask currentTask = tasks.get(currentIndex);
        final String taskId = "grp_" + currentTask.groupingKey;

        final LiveData<TodoListTaskEdit> liveData = answerViewModel.getFormData(currentTask);
        liveData.observe(this, new Observer<TodoListTaskEdit>() {
            @Override
            public void onChanged(TodoListTaskEdit todoListTask) {
                Map<String, FieldData> answers = new HashMap<>();
                if (todoListTask != null && !TextUtils.isEmpty(todoListTask.editedData)) {
                    try {
                        ObjectMapper mapper = JsonMapperProvider.getMapper();
                        TypeReference<FieldDataList> typeRef =
                                new TypeReference<FieldDataList>() {
                                };
                        FieldDataList fieldDataList =
                                mapper.readValue(todoListTask.editedData, typeRef);
                        if (fieldDataList != null) {
                            for (FieldData field : fieldDataList) {
                                flattenFieldData(null, field, answers);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Runs even when nothing is stored, so values left in the group's fields are reset
                // to "".
                fillGroupValues(null, taskId, answers);
                liveData.removeObservers(TodoListTaskActivity.this);
            }
        });
    }

    /**
     * showCurrentTask
     */
    private void showCurrentTask() {

        // When tasks is not loaded or the index is out of range, the content is left as is, but
        // the buttons are still updated.
        if (tasks != null && currentIndex >= 0 && currentIndex < tasks.size()) {
            final TodoListTask currentTask = tasks.get(currentIndex);

            // update task title
            titleView.setText(currentTask.taskName);

            // Consultation du statut de la tâche
            taskAdapter.updateTaskStatus(currentTask.state);

            String taskId = "grp_" + currentTask.groupingKey;
            // The group is expanded only if the form contains it.
            BaseField container = formFragment.findControl(taskId);
            if (container != null) {
                container.applyVisibility(true, false); // expand group
            }

            loadAnswers();
        }

        updateNavigationButtons();
        updateActionButtons();
    }

    private void updateActionButtons() {

        if (tasks == null || currentIndex < 0 || currentIndex >= tasks.size()) {
            completeButton.setVisibility(View.GONE);
            undoButton.setVisibility(View.GONE);
            return;
        }
        final TodoListTask currentTask = tasks.get(currentIndex);
        // Done is shown when state is 0 and Undo when it is positive, so at most one of them is
        // visible.
        if (currentTask.state == 0) {
            completeButton.setVisibility(View.VISIBLE);
        } else {
            completeButton.setVisibility(View.GONE);
        }

        if (currentTask.state > 0) {
            undoButton.setVisibility(View.VISIBLE);
        } else {
            undoButton.setVisibility(View.GONE);
        }
    }

    private void updateNavigationButtons() {
        // Previous is hidden on the first task and Next on the last. A single-task list hides
        // both.
        previousButton.setVisibility(currentIndex > 0 ? View.VISIBLE : View.GONE);
        nextButton.setVisibility(currentIndex < tasks.size() - 1 ? View.VISIBLE : View.GONE);
    }
}
