/*
 * Declares field-cache operations on FieldBinding rows, keyed by user identifier, form id and base
 * field id: lookup, bulk insert and deletes.
 */
package app.database.dao;

import app.formdata.FieldBinding;

import java.util.List;

public interface FieldCacheDao {

    void deleteByUserAndForms(String userUPN, List<String> formIds);

    List<FieldBinding> findByFormIdAndUser(String userUPN, String formId);

    void insertAll(List<FieldBinding> fieldCacheDataList);

    void deleteByFormBaseAndUser(String userUPN, String formId, String baseFieldFullId);
}
