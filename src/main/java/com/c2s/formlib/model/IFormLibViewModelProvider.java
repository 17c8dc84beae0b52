package com.c2s.formlib.model;

import com.c2s.formlib.data.TodoListData;

public interface IFormLibViewModelProvider {
    TodoListData getTodoListData(String todoListId);
}
