/*
 * Declares the storage operations for FormDefinition rows: bulk insert and delete, clearing all
 * rows, lookup by id or parent id, and ChoiceItem summaries filtered by role and form ids, once or
 * as observable LiveData.
 */
package app.database.dao;

import androidx.lifecycle.LiveData;

import app.formdata.FormDefinition;
import items.ChoiceItem;

import java.util.List;

public interface EntityDao {

    void insertAll(List<FormDefinition> entitySchemaList);

    void delete(List<FormDefinition> entitySchemaList);

    void deleteAll();

    FormDefinition findById(String entitySchemaId);

    List<FormDefinition> findByParentId(String parentId);

    List<ChoiceItem> findSummaries(List<String> roleIds ,List<String> formIds);

    LiveData<List<ChoiceItem>> observeSummariesByIds(List<String> ids);
}
