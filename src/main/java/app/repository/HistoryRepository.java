/*
 * Forwards to the ConsentFormCacheDao from getFormDao synchronously on the caller's thread, with
 * one LiveData query for observation.
 */
package app.repository;

import androidx.lifecycle.LiveData;

import app.core.BaseApplication;
import app.database.dao.ConsentFormCacheDao;
import app.formdata.EquipmentRecord;
import items.EquipmentSummary;
import com.c2s.quickconnectapp.database.QuickConnectDatabase;

import java.util.Date;
import java.util.List;

public class HistoryRepository {

    private final ConsentFormCacheDao historyDao;

    public HistoryRepository() {
        QuickConnectDatabase formDB = QuickConnectDatabase.getInstance(BaseApplication.getInstance());
        historyDao = formDB.getFormDao();
    }

    public void clearAll() {
        historyDao.clearAll();
    }

    /**
     * Passes the cutoff date straight to the DAO, which decides how rows at exactly that time are
     * treated.
     */
    public void deleteBefore(Date lastExitLoggedAt) {
        historyDao.deleteOlderThan(lastExitLoggedAt);
    }

    public LiveData<List<EquipmentSummary>> observeAll() {
        return historyDao.observeAll();
    }

    /**
     * findById uses the DAO's findLatestByFormId, while findByName uses the DAO's findById, so the
     * two look up by different keys.
     */
    public EquipmentRecord findById(String id) {
        EquipmentRecord item = historyDao.findLatestByFormId(id);
        return item;
    }

    public EquipmentRecord findByName(String name) {
        EquipmentRecord item = historyDao.findById(name);
        return item;
    }

    /**
     * Writes through the DAO's insert, the only write path this class offers for a record.
     */
    public void update(EquipmentRecord log) {
        historyDao.insert(log);
    }
}
