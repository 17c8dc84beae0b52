/*
 * Forwards to the RecordDao obtained via getQueueDao, either synchronously or, for the two Async
 * methods, on this repository's single-thread executor. Because that executor runs one task at a
 * time in submission order, deletes queued through one instance apply in the order they were
 * requested. User-scoped reads take the key either from BaseApplication.getAppKey() or from the
 * caller.
 */
package app.repository;

import androidx.lifecycle.LiveData;

import app.core.BaseApplication;
import app.database.dao.RecordDao;
import app.formdata.EditedForm;
import items.ConnectionItem;
import app.summary.TransferStateCount;
import com.c2s.quickconnectapp.database.QuickConnectDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FavoriteRepository {

    private final RecordDao favoriteDao;
    /**
     * One background thread per repository instance; tasks queued on it run in order, but separate
     * instances do not coordinate with each other.
     */
    final Executor executor = Executors.newSingleThreadExecutor();

    public FavoriteRepository() {
        QuickConnectDatabase formDB = QuickConnectDatabase.getInstance(BaseApplication.getInstance());
        favoriteDao = formDB.getQueueDao();
    }

    public List<TransferStateCount> getAll() {
        return favoriteDao.getSummaries();
    }

    public void clearAll() {
        favoriteDao.clear();
    }

    /**
     * Returns at once; the delete runs later on the executor, so a read made straight after may
     * still see the row.
     */
    public void deleteAsync(String formId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                favoriteDao.deleteById(formId);
            }
        });
    }

    /**
     * Queues a call to add, so the deleteByIds for this id runs on the executor thread.
     */
    public void addAsync(String id) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                add(id);
            }
        });
    }

    /**
     * Wraps the single id in a list for the DAO's batch deleteByIds and runs on the calling
     * thread.
     */
    public void add(String id) {
        List<String> ids = new ArrayList<>();
        ids.add(id);
        favoriteDao.deleteByIds(ids);
    }

    public LiveData<List<ConnectionItem>> observeByName(String userId) {
        return favoriteDao.observeByKey(userId);
    }

    public List<EditedForm> getAllEntries() {
        return favoriteDao.getAll();
    }

    /**
     * Scopes the summary query to the current app key rather than a caller-supplied one.
     */
    public List<ConnectionItem> getCurrentEntries() {
        String userId = BaseApplication.getAppKey();
        return favoriteDao.getSummariesByKey(userId);
    }

    public EditedForm findById(String id) {
        return favoriteDao.findById(id);
    }

    public EditedForm findByPair(String id, String key) {
        return favoriteDao.findByNameAndType(id, key);
    }

    public void insert(EditedForm entity) {
        favoriteDao.insert(entity);
    }

    /**
     * replaceAll, updateAll and removeAll reach DAO methods of other names: insertAll, replaceAll
     * and updateAll respectively.
     */
    public void replaceAll(List<EditedForm> entities) {
        favoriteDao.insertAll(entities);
    }

    public void deleteAll(List<EditedForm> entities) {
        favoriteDao.deleteAll(entities);
    }

    public void updateAll(List<EditedForm> entities) {
        favoriteDao.replaceAll(entities);
    }

    public void removeAll(List<EditedForm> entities) {
        favoriteDao.updateAll(entities);
    }
}
