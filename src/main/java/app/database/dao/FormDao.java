/*
 * Declares form storage operations: clearing, bulk inserting and deleting choice-list entities,
 * plus header and data lookups keyed by an id and integers.
 */
package app.database.dao;

import app.formdata.ChoiceListEntity;
import app.formdata.DocumentHeader;

import java.util.List;

public interface FormDao {

  void deleteAll();

  void insertAll(List<ChoiceListEntity> formEntity);

  void deleteList(List<ChoiceListEntity> form);

  DocumentHeader findForm(String id,int t);

  String findFormData(String id, int t, int tagType);

}
