/*
 * Declares inbox-item storage: bulk insert, clearing, deletion by list or id, a single lookup by
 * id, and LiveData views of one user's items and of one item's data.
 */
package app.database.dao;

import androidx.lifecycle.LiveData;

import app.formdata.PrefilledInboxItem;
import model.InboxItem;

import java.util.List;

public interface InboxDao {

  void deleteAll();

  void insertAll(List<PrefilledInboxItem> inboxItem);

  void deleteList(List<PrefilledInboxItem> inboxItem);

  PrefilledInboxItem getById(String id);

  void deleteById(String id);

  LiveData<List<InboxItem>> getByUser(String userUpn);

  LiveData<String> getItemData(String id);

}
