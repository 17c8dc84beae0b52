/*
 * Wraps the InboxDao from getTodoListTaskEditedDataDao for PrefilledInboxItem rows. Single-row
 * deletes can be queued on a one-thread executor through clearAsync, which reuses the synchronous
 * deleteByName; every other call runs on the caller's thread.
 */
package app.repository;

import androidx.lifecycle.LiveData;

import app.core.BaseApplication;
import app.database.dao.InboxDao;
import app.formdata.PrefilledInboxItem;
import model.InboxItem;
import com.c2s.quickconnectapp.database.QuickConnectDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PreferenceRepository {

    private final InboxDao preferenceDao;
    final Executor executor = Executors.newSingleThreadExecutor();

    public PreferenceRepository() {
        QuickConnectDatabase formDB = QuickConnectDatabase.getInstance(BaseApplication.getInstance());
        preferenceDao = formDB.getTodoListTaskEditedDataDao();
    }

    public void clearAll() {
        preferenceDao.deleteAll();
    }

    /**
     * Queues deleteByName on the executor and returns immediately.
     */
    public void clearAsync(String id) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                deleteByName(id);
            }
        });
    }

    public void deleteByName(String id) {
        preferenceDao.deleteById(id);
    }

    /**
     * Builds PrefilledInboxItem objects holding only itemId and passes them to the DAO's
     * deleteList; an empty input gives the DAO an empty list.
     */
    public void insertAll(List<String> ids) {
        List<PrefilledInboxItem> items = new ArrayList<>();
        PrefilledInboxItem item;
        for (String id : ids) {
            item = new PrefilledInboxItem();
            item.itemId = id;
            items.add(item);
        }
        preferenceDao.deleteList(items);
    }

    /**
     * Returns the DAO's getByUser LiveData; the argument is passed through unchanged.
     */
    public LiveData<List<InboxItem>> observeByName(String formId) {
        return preferenceDao.getByUser(formId);
    }

    public PrefilledInboxItem getByName(String id) {
        return preferenceDao.getById(id);
    }

    /**
     * Returns the DAO's getItemData LiveData for the given argument.
     */
    public LiveData<String> observeValue(String userId) {
        return preferenceDao.getItemData(userId);
    }

    public void updateAll(List<PrefilledInboxItem> preferences) {
        preferenceDao.insertAll(preferences);
    }
}
