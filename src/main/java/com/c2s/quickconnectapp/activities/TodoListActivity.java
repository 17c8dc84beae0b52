package com.c2s.quickconnectapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.formdata.TodoListPlan;
import app.velsatro.QcI18nViewModel;
import app.support.DialogHelper;

import responses.TodoListResponse;

import res.IdRes;
import app.resources3.LayoutRes;

import app.ui.BaseActivity;

import notify.ErrorNotifier;

import util.DateUtils;

/**
 * Todo list planning activity, that shows a todo list inbox item and links to next steps.
 */
public class TodoListActivity extends BaseActivity implements View.OnClickListener {
    //region Members
    Button firstButton;
    Button secondButton;
    Button thirdButton;

    TextView titleView;
    TextView startDateView;
    TextView endDateView;
    TextView statusView;

    /**
     * Left null when the launch intent has no extras; loadTodo is still called with it.
     */
    String inboxItemId;
    String listId;
    TodoListPlan todoItem;

    boolean readOnly = false;

    QcI18nViewModel viewModel;
    //endregion

    private void onTodoLoaded(TodoListResponse response) {
        if (response.errorCode != 0) {
            ErrorNotifier.showError(this, tag, response.errorMessage);
            return;
        }

        todoItem = response.todoList;
        // Kept so onClick can open the tasks of this list.
        listId = todoItem.todoListId;
        titleView.setText(todoItem.todoListName);

        startDateView.setText(DateUtils.formatDateTime(todoItem.plannedStartDate));
        endDateView.setText(DateUtils.formatDateTime(todoItem.plannedEndDate));
    }

    /**
     * Launch the TodoListActivity with the inbox item Id
     *
     * @param context
     * @param inboxItemId
     */
    public static void start(Context context, String inboxItemId, boolean readOnly) {
        Intent intent = new Intent(context, TodoListActivity.class);
        intent.putExtra("key_bundle_inbox_item_id", inboxItemId);
        intent.putExtra("key_bundle_read_only", readOnly);

        context.startActivity(intent);
    }

    private void loadTodo() {
        DialogHelper.showProgressDialog(this);

        // The observer stays attached for the activity's lifecycle, so every emission dismisses
        // the dialog and renders the response again.
        viewModel.getI18nLive(inboxItemId).observe(this, new Observer<TodoListResponse>() {
            @Override
            public void onChanged(TodoListResponse response) {
                DialogHelper.reset();
                onTodoLoaded(response);
            }
        });
    }

    //region Overrides
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the first button is handled; clicks on the other two buttons match no branch and do
        // nothing.
        if (id == IdRes.todo_list_first_button) {
            TodoListTaskActivity.startTodoListTask(this, listId, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_todo_list);

        firstButton = findViewById(IdRes.todo_list_first_button);
        secondButton = findViewById(IdRes.todo_list_second_button);
        thirdButton = findViewById(IdRes.todo_list_third_button);

        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);

        titleView = findViewById(IdRes.todo_list_title);
        startDateView = findViewById(IdRes.todo_list_start_date);
        endDateView = findViewById(IdRes.todo_list_end_date);
        statusView = findViewById(IdRes.todo_list_status);

        // Without extras, readOnly keeps its default of false.
        if (getIntent().getExtras() != null) {
            inboxItemId = getIntent().getExtras().getString("key_bundle_inbox_item_id");
            readOnly = getIntent().getExtras().getBoolean("key_bundle_read_only", false);
        }

        viewModel = new ViewModelProvider(this).get(QcI18nViewModel.class);
        // Must run after viewModel is assigned, because loadTodo observes through it.
        loadTodo();
    }
    //endregion
}
