package app.database.dao;

import androidx.lifecycle.LiveData;

import app.formdata.TodoListTaskEdit;

public interface SettingDao {
  void save(TodoListTaskEdit entity);

  LiveData<TodoListTaskEdit> observeById(String id);
}
