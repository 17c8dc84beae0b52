/*
 * Declares the storage operations for edited forms: single and bulk insert, update, replace,
 * delete by object or by id, lookups by id or by two keys, and summaries for one user name, either
 * observed or read once.
 */
package app.database.dao;

import androidx.lifecycle.LiveData;

import app.formdata.EditedForm;
import items.ConnectionItem;
import app.summary.TransferStateCount;

import java.util.List;

/**
 * Edited forms (drafts and pending sends). FormEditedDataDaoImpl backs it with the
 * VelsaTroEditedData table.
 */
public interface RecordDao {
  void clear();

  void insertAll(List<EditedForm> editedForms);

  void deleteAll(List<EditedForm> editedForms);

  LiveData<List<ConnectionItem>> observeByKey(String userName);

  List<TransferStateCount> getSummaries();

  void deleteById(String formId);

  void replaceAll(List<EditedForm> editedForms);

  EditedForm findByNameAndType(String selectedForm, String activityId);

  void insert(EditedForm editedForm);

  List<EditedForm> getAll();

  /**
   * This is the one-shot read of the same ConnectionItem summaries that observeByKey delivers as
   * LiveData.
   */
  List<ConnectionItem> getSummariesByKey(String userName);

  void deleteByIds(List<String> ids);

  EditedForm findById(String selectedForm);

  void updateAll(List<EditedForm> editedForms);
}
