package app.database.dao;

import app.formdata.FormEditRecord;
import items.FormHistorySummary;

import java.util.List;

/**
 * Server-side form history per entity instance. FormHistoryDaoImpl backs it with the
 * VelsaTroHistoricalEditedData table.
 */
public interface TagDao {
  void clear();

  void insertAll(List<FormEditRecord> tags);

  List<FormEditRecord> findByParentAndName(String parentSchemaId, String parentInstanceId);

  FormEditRecord findById(String id);

  List<FormHistorySummary> getSummariesByParent(String entitySchemaId, String entityInstanceId);
}
