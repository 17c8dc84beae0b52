/*
 * Forwards to the TagDao from getTodoListDao synchronously on the caller's thread, with lookups by
 * id and by a form id plus block key pair.
 */
package app.repository;

import app.database.dao.TagDao;
import app.formdata.FormEditRecord;
import items.FormHistorySummary;
import com.c2s.quickconnectapp.database.QuickConnectDatabase;
import app.core.BaseApplication;

import java.util.List;

public class TemplateRepository {
    private final TagDao templateDao;


    public TemplateRepository() {
        QuickConnectDatabase formDB = QuickConnectDatabase.getInstance(BaseApplication.getInstance());
        templateDao = formDB.getTodoListDao();
    }

    public void clearAll() {
        templateDao.clear();
    }

    public FormEditRecord findByName(String id) {
        return templateDao.findById(id);
    }

    /**
     * listByPair returns full FormEditRecord rows, while findSummaries returns FormHistorySummary
     * items for the same formId and blockKey pair.
     */
    public List<FormEditRecord> listByPair(String formId, String blockKey) {
        return templateDao.findByParentAndName(formId, blockKey);
    }

    public List<FormHistorySummary> findSummaries(String formId, String blockKey) {
        return templateDao.getSummariesByParent(formId, blockKey);
    }

    /**
     * Bulk write through the DAO's insertAll.
     */
    public void saveAll(List<FormEditRecord> templates) {
        templateDao.insertAll(templates);
    }
}
