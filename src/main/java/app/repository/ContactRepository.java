/*
 * Forwards to the EntityDao that QuickConnectDatabase exposes through getI18nDao, building entity
 * lists or status filters where the DAO needs them. Two queries share one status filter, "1"
 * always plus "3" when FEATURE_EXTRA_STATUS is on, so both ask for the same status set under the
 * same feature state. All calls run synchronously on the caller's thread.
 */
package app.repository;

import androidx.lifecycle.LiveData;

import app.core.BaseApplication;
import app.database.dao.EntityDao;
import app.formdata.FormDefinition;
import items.ChoiceItem;
import app.support.FeatureIds;
import com.c2s.quickconnectapp.database.QuickConnectDatabase;

import java.util.ArrayList;
import java.util.List;

public class ContactRepository {

    private final EntityDao contactDao;

    public ContactRepository() {
        QuickConnectDatabase formDB = QuickConnectDatabase.getInstance(BaseApplication.getInstance());
        contactDao = formDB.getI18nDao();
    }

    public void clearAll() {
        contactDao.deleteAll();
    }

    /**
     * Builds one FormDefinition per id, carrying nothing but formDefinitionId, and hands the whole
     * list to the DAO's delete in one batch; an empty input passes an empty list.
     */
    public void insertNames(List<String> formIds) {
        List<FormDefinition> contacts = new ArrayList<>();
        FormDefinition contact;
        for (String formId : formIds) {
            contact = new FormDefinition();
            contact.formDefinitionId = formId;
            contacts.add(contact);
        }
        contactDao.delete(contacts);
    }

    public List<ChoiceItem> queryByStatus(List<String> formIds) {
        List<String> statuses = new ArrayList<>();
        statuses.add("1");
        // Example: with the feature on the filter is ["1", "3"]; with it off it is only ["1"].
        if (BaseApplication.hasFeature(FeatureIds.FEATURE_EXTRA_STATUS)) {
            statuses.add("3");
        }
        return contactDao.findSummaries(formIds, statuses);
    }

    /**
     * Uses the same status filter as queryByStatus but returns the DAO's LiveData for observation
     * instead of a one-time list, and takes no id filter.
     */
    public LiveData<List<ChoiceItem>> observeActive() {
        List<String> statuses = new ArrayList<>();
        statuses.add("1");
        if (BaseApplication.hasFeature(FeatureIds.FEATURE_EXTRA_STATUS)) {
            statuses.add("3");
        }
        return contactDao.observeSummariesByIds(statuses);
    }

    public FormDefinition getById(String formId) {
        FormDefinition contact = contactDao.findById(formId);
        return contact;
    }

    public void updateAll(List<FormDefinition> contacts) {
        contactDao.insertAll(contacts);
    }

    public List<FormDefinition> search(String query) {
        return contactDao.findByParentId(query);
    }
}
