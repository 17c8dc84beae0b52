/*
 * Declares storage operations for to-do list plans: insert, two single-row lookups and clearing.
 */
package app.database.dao;

import app.formdata.TodoListPlan;

public interface TodoListDao {

    void insert(TodoListPlan plan);

    TodoListPlan getByTodoListId(String plannerId);

    TodoListPlan findById(String id);

    void deleteAll();

}
