package com.c2s.quickconnectapp.api.todolist;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import app.formdata.TodoListPlan;
import app.formdata.TodoListTask;
import response.BaseResponse;

/**
 * Server fields with no matching member are skipped rather than failing the whole download. Status
 * fields come from BaseResponse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DownloadTodoListResponse extends BaseResponse {
    @JsonProperty("todoList")
    public TodoListPlan todoList;

    @JsonProperty("todoListTasks")
    public List<TodoListTask> todoListTasks;
}
