package app.support;

import app.crashlog.CrashLogger;
import app.form2.ErrorCode;
import app.form2.FormException;
import app.formdata.TodoListPlan;
import app.formdata.TodoListTask;
import app.repository.AccountRepository;
import app.repository.LogRepository;
import app.AppComponent;
import app.AppStrings;

import com.c2s.formlib.data.TodoListData;
import com.c2s.quickconnectapp.api.QuickConnectWebAPIController;
import com.c2s.quickconnectapp.api.todolist.DownloadTodoListResponse;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * TodoListManager
 * Handle todo lists
 */
public class TodoListManager {
    /**
     * Tag for the duplicate-task notices sent to CrashLogger.
     */
    private final String logTag = getClass().getSimpleName();

    //region ATTRIBUTES
    // Cache of todo list
    AccountRepository todoListCache;
    LogRepository taskStore;
    Map<String, TodoListData> todoListsById;
    //endregion

    public TodoListManager() {
        todoListCache = new AccountRepository();
        taskStore = new LogRepository();
        todoListsById = new TreeMap<String, TodoListData>(String.CASE_INSENSITIVE_ORDER);
    }

    public TodoListData getTodoList(String name) {
        // Is the todo lists already brought to UI ?
        TodoListData todoListData = todoListsById.get(name);
        if (todoListData == null) {
            List<TodoListTask> tasks = null;
            // A plan cached locally is used with its stored tasks. Only when none exists is the
            // list downloaded by name.
            TodoListPlan todoList = todoListCache.findByAlias(name);
            if (todoList == null) {
                DownloadTodoListResponse response = QuickConnectWebAPIController.downloadTodoListAsync(null, name, null);
                // Fails on a missing response, a non-zero status or a missing plan. With no
                // response the message comes from app strings, otherwise from the server's
                // message.
                if (response == null || response.status != 0 || response.todoList == null) {
                    String message = response == null
                            ? AppComponent.getAppContext().getString(AppStrings.todo_list_download_error)
                            : response.message;
                    throw new FormException(ErrorCode.TodoListError, name, message);
                }
                todoList = response.todoList;
                tasks = response.todoListTasks;
                todoListCache.save(todoList);
                if (tasks != null) {
                    // Duplicate ids are only logged. Because the map ignores case, tasks "t1" and
                    // "T1" trigger a notice, yet both are still inserted.
                    Map<String, Boolean> dic = new TreeMap<String, Boolean>(String.CASE_INSENSITIVE_ORDER);
                    for (TodoListTask task : tasks) {
                        task.todoListId = todoList.todoListId;
                        if (dic.containsKey(task.id)) {
                            CrashLogger.getInstance().logNotice(logTag,
                                    String.format("Doublon task id %1$s", task.id));
                        }
                        dic.put(task.id, true);
                    }
                    taskStore.insertAll(tasks);
                }
            } else {
                tasks = taskStore.getEntries(todoList.todoListId);
            }
            todoListData = new TodoListData();
            todoListData.id = todoList.id;
            todoListData.todoListId = todoList.todoListId;
            todoListData.name = todoList.todoListName;
            todoListData.startDate = todoList.plannedStartDate;
            todoListData.endDate = todoList.plannedEndDate;
            todoListData.includeId = todoList.includeId;
            todoListData.state = todoList.state;
            if (tasks != null) {
                for (TodoListTask task : tasks) {
                    todoListData.add(task.toTodoListTaskData());
                }
            }
            todoListsById.put(name, todoListData);
        }
        return todoListData;
    }

    /**
     * Always queries the server, and the cached plan's eTag lets the server reply that nothing has
     * changed.
     */
    public TodoListData refreshTodoList(String todoListId) {
        boolean isError = false;
        TodoListData todoListData = new TodoListData();
        TodoListPlan todoList = todoListCache.findByName(todoListId);
        DownloadTodoListResponse response = QuickConnectWebAPIController.downloadTodoListAsync(todoListId, null,
                todoList != null ? todoList.eTag : null);
        if (response != null && response.status == 0 && response.todoList != null) {
            todoList = response.todoList;
            List<TodoListTask> tasks = response.todoListTasks;
            todoListCache.save(todoList);
            if (tasks != null) {
                Map<String, Boolean> dic = new TreeMap<String, Boolean>(String.CASE_INSENSITIVE_ORDER);
                for (TodoListTask task : tasks) {
                    task.todoListId = todoList.todoListId;
                    if (dic.containsKey(task.id)) {
                        CrashLogger.getInstance().logNotice(logTag,
                                String.format("Doublon id task %1$s", task.id));
                    }
                    dic.put(task.id, true);
                }
                // Old tasks are deleted only when the response carries a task list. A success
                // without tasks keeps the stored ones.
                taskStore.deleteByName(todoList.todoListId);
                taskStore.insertAll(tasks);
            }
        } else {
            // "304": the todo list has not changed since the cached version
            isError = response != null && "304".equals(response.errorCode);
            if (!isError) {
                String message = response == null
                        ? AppComponent.getAppContext().getString(AppStrings.todo_list_download_error)
                        : response.message;
                throw new FormException(ErrorCode.TodoListError, todoListId, message);
            }
        }
        todoListData.id = todoList.id;
        todoListData.todoListId = todoList.todoListId;
        todoListData.name = todoList.todoListName;
        todoListData.startDate = todoList.plannedStartDate;
        todoListData.endDate = todoList.plannedEndDate;
        todoListData.includeId = todoList.includeId;
        todoListData.state = todoList.state;
        // The result is rebuilt from the store rather than from the response. It holds the new
        // tasks after a download and the kept ones after a 304.
        List<TodoListTask> tasks = taskStore.getEntries(todoList.todoListId);
        for (TodoListTask task : tasks) {
            todoListData.add(task.toTodoListTaskData());
        }
        return todoListData;
    }
}
