package app.repository;

import androidx.lifecycle.LiveData;

import app.core.BaseApplication;
import app.database.dao.SettingDao;
import app.formdata.TodoListTaskEdit;
import com.c2s.quickconnectapp.database.QuickConnectDatabase;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MessageRepository {

    private final SettingDao messageDao;
    final Executor executor = Executors.newSingleThreadExecutor();

    public MessageRepository() {
        QuickConnectDatabase formDB = QuickConnectDatabase.getInstance(BaseApplication.getInstance());
        messageDao = formDB.getHistoricalFormEditedDataDao();
    }

    public LiveData<TodoListTaskEdit> observeMessage(String id) {
        return messageDao.observeById(id);
    }

    /**
     * Returns at once; the save runs on the single executor thread, so consecutive saves through
     * one instance happen in the order they were called.
     */
    public void saveAsync(TodoListTaskEdit user) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                messageDao.save(user);
            }
        });
    }
}
