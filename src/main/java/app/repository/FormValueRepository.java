/*
 * Stores boolean acceptance values per form and field for the current app key. upsertValue runs on
 * a single background thread: it reads the existing FormAcceptance, updates it or builds a new
 * one, then writes it back; the other methods call the DAO directly on the caller's thread.
 */
package app.repository;

import app.core.BaseApplication;
import app.database.dao.ConsentFormDao;
import app.formdata.FormAcceptance;
import com.c2s.quickconnectapp.database.QuickConnectDatabase;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FormValueRepository {

    private final ConsentFormDao formValueDao;
    final Executor executor = Executors.newSingleThreadExecutor();

    public FormValueRepository() {
        QuickConnectDatabase formDB = QuickConnectDatabase.getInstance(BaseApplication.getInstance());
        formValueDao = formDB.getFieldCacheDao();
    }

    public void deleteByKeys(List<String> keys) {
        formValueDao.deleteByFormIds(BaseApplication.getAppKey(), keys);
    }

    public List<FormAcceptance> getAll() {
        return formValueDao.getTransferPending();
    }

    /**
     * Returns immediately; the read-modify-write runs later on the executor, so a getByName made
     * straight after may not see it yet. Since one thread runs the tasks in order, two upserts
     * through the same instance cannot interleave.
     */
    public void upsertValue(final String fieldFullId, final String formName, final String formId,
                            final Boolean fieldValue) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                FormAcceptance item = formValueDao.findByFormAndField(BaseApplication.getAppKey(), fieldFullId, formId);
                if (item != null) {
                    // An existing row gets the new value, the current time as acceptedAt, and
                    // transferState set to 1.
                    item.accepted = fieldValue;
                    item.acceptedAt = new Date();
                    item.transferState = 1;
                } else {
                    item = new FormAcceptance(formId, formName, fieldFullId, fieldValue);
                }
                // Both branches go through insert, so the same DAO call must take an already
                // stored row as well as a new one.
                formValueDao.insert(item);
            }
        });
    }

    public List<FormAcceptance> getByName(String name) {
        return formValueDao.findByFormAndUser(BaseApplication.getAppKey(), name);
    }

    public void insertAll(List<FormAcceptance> entries) {
        formValueDao.upsertAll(entries);
    }
}
