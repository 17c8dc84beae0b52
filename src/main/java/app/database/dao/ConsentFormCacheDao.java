/*
 * Declares data access for EquipmentRecord entries: insert one, look up by record id or latest by
 * form id, observe summaries as LiveData, delete entries older than a date, or clear all.
 */
package app.database.dao;

import androidx.lifecycle.LiveData;

import items.EquipmentSummary;
import app.formdata.EquipmentRecord;

import java.util.Date;
import java.util.List;

public interface ConsentFormCacheDao {

    public void insert(EquipmentRecord record);

    public EquipmentRecord findById(String recordId);

    public EquipmentRecord findLatestByFormId(String formId);

    public LiveData<List<EquipmentSummary>> observeAll();

    public int deleteOlderThan(Date before);

    public void clearAll();
}
