package responses;

import app.formdata.TodoListPlan;

/**
 * Result of loading a to-do list plan: errorCode 0 with the plan, else the error message.
 */
public class TodoListResponse {
    public int errorCode;
    public String errorMessage;
    public TodoListPlan todoList;
}
