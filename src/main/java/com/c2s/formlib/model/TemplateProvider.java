package com.c2s.formlib.model;

import com.c2s.formlib.data.ActionData;
import com.c2s.formlib.data.TodoListData;
import com.c2s.formlib.model.items.ChoiceList;
import com.c2s.formlib.model.items.TodoListDesc;

import java.io.IOException;

public interface TemplateProvider {
    Form getTemplateById(String modelId) throws IOException;

    ChoiceList getListById(String listId);

    TodoListData getTodoListById(TodoListDesc desc);

    ActionData getActionDataById(String actionDataId);

    ActionData getActionDataByName(String actionDataName);
}
