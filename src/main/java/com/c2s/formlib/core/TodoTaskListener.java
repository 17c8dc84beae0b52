/*
 * Declares callbacks for a to-do list: selecting, deleting, editing, commenting on and toggling a
 * task, plus a check change reported by list position.
 */
package com.c2s.formlib.core;

import com.c2s.formlib.data.TodoListTaskData;

public interface TodoTaskListener {
    void onTaskSelected(TodoListTaskData todoListTaskData);
    void onTaskDeleted(TodoListTaskData todoListTaskData);
    void onCheckChanged(int position, boolean selected);
    void onTaskEdited(final TodoListTaskData editedTask);
    void onTaskCommentChanged(TodoListTaskData todoListTaskData,final String comment);
    void onTaskToggled(TodoListTaskData todoListTaskData, boolean isChecked);
}
