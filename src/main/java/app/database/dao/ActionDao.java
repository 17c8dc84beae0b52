/*
 * Declares storage for ActionDescriptor records: bulk insert, bulk and per-id deletion, and lookup
 * by name or id.
 */
package app.database.dao;

import app.formdata.ActionDescriptor;

import java.util.List;

public interface ActionDao {

  void deleteAll();

  void insertAll(List<ActionDescriptor> actions);

  ActionDescriptor findByName(String name);

  ActionDescriptor findById(String id);

  void deleteByIds(List<String> ids);
}
