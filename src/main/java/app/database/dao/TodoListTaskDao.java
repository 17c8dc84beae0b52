package app.database.dao;

import androidx.lifecycle.LiveData;

import app.formdata.TodoListTask;

import java.util.List;

/**
 * Every method works on the QCTodoListTask table. All methods except observeByTodoListId must run
 * off the main thread.
 */
public interface TodoListTaskDao {
  void deleteAll();

  void insertAll(List<TodoListTask> tasks);

  List<TodoListTask> findByTodoListId(String todoListId);

  void deleteByTodoListId(String todoListId);

  void markTaskDone(String taskId);

  /**
   * Re-emits whenever QCTodoListTask changes, even when the change is to rows of other lists.
   */
  LiveData<List<TodoListTask>> observeByTodoListId(String todoListId);

  void markTaskUndone(String taskId);
}
