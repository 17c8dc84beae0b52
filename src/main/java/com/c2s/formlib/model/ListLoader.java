package com.c2s.formlib.model;

import android.text.TextUtils;

import app.form2.ErrorCode;
import app.form2.FormException;

import com.c2s.formlib.core.FormLoadListener;
import com.c2s.formlib.data.TodoListData;
import com.c2s.formlib.model.items.BaseContainerDesc;
import com.c2s.formlib.model.items.ChoiceList;
import com.c2s.formlib.model.items.ComboDesc;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.TodoListDesc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListLoader {
    private final String mTag = getClass().getSimpleName();
    private Map<String, ChoiceList> mMapChoiceList;
    private Map<String, TodoListData> mMapTodoList;
    private TemplateProvider mTemplateProvider;

    public ListLoader(TemplateProvider provider) {
        mTemplateProvider = provider;
        mMapChoiceList = new HashMap<>();
        mMapTodoList = new HashMap<>();
    }

    private void fill(List<FieldDesc> items, FormLoadListener callback) {
        if (items == null)
            return;

        for (FieldDesc desc : items) {
            if (desc instanceof ComboDesc) {
                ComboDesc combo = ((ComboDesc) desc);

                combo.ensurePostDeserialization();

                if (combo.listId != null)
                    combo.listChoice = loadList(combo.listId);

                continue;
            }

            if (desc instanceof TodoListDesc) {
                loadTodoList((TodoListDesc) desc, callback);

                continue;
            }
            if (desc instanceof BaseContainerDesc) {
                fill(((BaseContainerDesc) desc).items, callback);
            }
        }
    }

    /**
     * A provider exception becomes ErrorCode.ListError and a null result becomes
     * ErrorCode.ListNotFound. Only successful lookups are cached.
     */
    private ChoiceList loadList(String listId) {
        if (mMapChoiceList.containsKey(listId))
            return mMapChoiceList.get(listId);

        ChoiceList item;

        try {
            item = mTemplateProvider.getListById(listId);
        } catch (Exception e) {
            throw new FormException(ErrorCode.ListError, listId, e);
        }

        if (item == null)
            throw new FormException(ErrorCode.ListNotFound, listId);

        mMapChoiceList.put(listId, item);

        return item;
    }

    private TodoListData loadTodoList(TodoListDesc desc, FormLoadListener callback) {
        TodoListData item;

        String todoList = desc.todoListId;

        if (TextUtils.isEmpty(todoList)) {
            throw new FormException(ErrorCode.TodoListError, null);
        }

        if (mMapTodoList.containsKey(todoList))
            return mMapTodoList.get(todoList);

        try {
            item = mTemplateProvider.getTodoListById(desc);
        } catch (Exception e) {
            if (e instanceof FormException)
                throw (FormException) e;

            throw new FormException(ErrorCode.TodoListError, todoList, e);
        }

        if (item == null) {
            if (todoList.equalsIgnoreCase("##FROM_INBOX##"))
                throw new FormException(ErrorCode.InboxTodoListError, todoList);
            else
                throw new FormException(ErrorCode.TodoListError, todoList);
        }

        if (callback != null) {
            try {
                callback.onAction(FormLoader.LOADER_STEP_TODOLIST, item);
            } catch (Exception e) {
                if (e instanceof FormException)
                    throw (FormException) e;

                throw new FormException(ErrorCode.TodoListError, todoList, e);
            }
        }

        mMapTodoList.put(todoList, item);

        return item;
    }

    public void fillList(Form form, FormLoadListener callback) {
        fill(form.getItems(), callback);
    }
}
