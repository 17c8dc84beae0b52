package app.repository;

import app.core.BaseApplication;
import app.database.dao.TodoListDao;
import app.formdata.TodoListPlan;
import com.c2s.quickconnectapp.database.QuickConnectDatabase;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AccountRepository {
    private final TodoListDao accountDao;
    final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * The database is looked up through the application instance, so BaseApplication must already
     * be set up before a repository is constructed.
     */
    public AccountRepository() {
        QuickConnectDatabase formDB = QuickConnectDatabase.getInstance(BaseApplication.getInstance());
        accountDao = formDB.getTodoListPlanDao();
    }

    public void clearAll() {
        accountDao.deleteAll();
    }

    /**
     * findByName and findByAlias both take an id but reach different DAO lookups: findById here
     * and getByTodoListId below.
     */
    public TodoListPlan findByName(String id) {
        return accountDao.findById(id);
    }

    public TodoListPlan findByAlias(String id) {
        return accountDao.getByTodoListId(id);
    }

    public void save(TodoListPlan settings) {
        accountDao.insert(settings);
    }
}
