/*
 * Declares operations to store, save, delete and query form history as TranslatedEntity lists,
 * plus a LiveData view of FormHistoryItem lists for a master record.
 */
package app.database.dao;

import androidx.lifecycle.LiveData;

import app.formdata.TranslatedEntity;
import model.FormHistoryItem;

import java.util.List;

public interface FormHistoryService {

  void insertAll(List<TranslatedEntity> formHistoryTranslatedEntities);

  void deleteAll();

  void deleteById(String tagId);

  LiveData<List<FormHistoryItem>> observeSummaries(
      List<String> masterEntitySchemaId,
      String masterRecordId
  );

  void saveAll(List<TranslatedEntity> entities);

  List<TranslatedEntity> getByFilters(int pageIndex, String entityType, String entityInstanceId);
}
