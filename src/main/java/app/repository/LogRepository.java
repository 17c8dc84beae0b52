package app.repository;

import androidx.lifecycle.LiveData;

import app.core.BaseApplication;
import app.database.dao.TodoListTaskDao;
import app.formdata.TodoListTask;
import com.c2s.quickconnectapp.database.QuickConnectDatabase;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class LogRepository {

    private final TodoListTaskDao logDao;
    final Executor executor = Executors.newSingleThreadExecutor();

    public LogRepository() {
        QuickConnectDatabase formDB = QuickConnectDatabase.getInstance(BaseApplication.getInstance());
        logDao = formDB.getSharedListDao();
    }

    public void clearAll() {
        logDao.deleteAll();
    }

    public void deleteByName(String name) {
        logDao.deleteByTodoListId(name);
    }

    public LiveData<List<TodoListTask>> observeEntries(String formId) {
        return logDao.observeByTodoListId(formId);
    }

    public List<TodoListTask> getEntries(String formId) {
        return logDao.findByTodoListId(formId);
    }

    /**
     * Queues markTaskUndone for the id and returns before it runs.
     */
    public void removeAsync(String id) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                logDao.markTaskUndone(id);
            }
        });
    }

    public void insertAll(List<TodoListTask> logs) {
        logDao.insertAll(logs);
    }

    /**
     * Queues markTaskDone on the same executor as removeAsync, so calls for one id through one
     * instance take effect in the order they were made.
     */
    public void purgeAsync(String id) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                logDao.markTaskDone(id);
            }
        });
    }
}
