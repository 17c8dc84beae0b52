/*
 * Declares storage for DocumentTransfer records: bulk and single insert, update, deletion, lookups
 * by id, name or date, recent and full listings, per-state summaries, and counts filtered by state
 * or ids.
 */
package app.database.dao;

import app.summary.TransferStateCount;
import app.formdata.DocumentTransfer;

import java.util.Date;
import java.util.List;

public interface CategoryDao {
  void deleteAll();

  void insertAll(List<DocumentTransfer> documents);

  List<TransferStateCount> getSummaries();

  List<DocumentTransfer> findRecent();

  List<DocumentTransfer> getAll();

  DocumentTransfer findById(String id);

  int countBetween(int state,int imageLinkState);

  int countByIds(String[] ids,int state);

  void deleteById(String id);

  List<DocumentTransfer> findByDate(Date date);

  void insert(DocumentTransfer persons);

  void update(DocumentTransfer users);

  DocumentTransfer findByName(String location);
}
