/*
 * Declares storage of FormAcceptance entries per user and form: single insert, bulk upsert, lookup
 * by form and user or by form, field and user, the transfer-pending list, and deletion of a user's
 * entries for a set of form ids.
 */
package app.database.dao;

import app.formdata.FormAcceptance;

import java.util.List;

public interface ConsentFormDao {

    public void insert(FormAcceptance signature);

    public List<FormAcceptance> findByFormAndUser(String userUPN, String formId);

    public void upsertAll(List<FormAcceptance> forms);

    public List<FormAcceptance> getTransferPending();

    void deleteByFormIds(String userUPN, List<String> formIds);

    FormAcceptance findByFormAndField(
            String userUPN,
            String formId,
            String fieldFullId
    );
}
