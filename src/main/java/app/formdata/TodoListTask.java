package app.formdata;

import com.c2s.formlib.data.TodoListTaskData;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TodoListTask
{
    @JsonProperty("id")
    public String id;

    @JsonProperty("eTag")
    public String eTag;

    @JsonProperty("taskId")
    public String taskId;

    @JsonProperty("taskOrder")
    public int taskOrder;

    @JsonProperty("todoListId")
    public String todoListId;

    @JsonProperty("taskName")
    public String taskName;

    @JsonProperty("cycleDay")
    public String cycleDay;

    @JsonProperty("station")
    public String station;

    @JsonProperty("estimatedDuration")
    public String estimatedDuration;

    @JsonProperty("entityInstanceCode")
    public String entityInstanceCode;

    @JsonProperty("formName")
    public String formName;

    @JsonProperty("groupingKey")
    public String groupingKey;

    @JsonProperty("plannedStartDate")
    public Date plannedStartDate;

    @JsonProperty("plannedEndDate")
    public Date plannedEndDate;

    @JsonProperty("state")
    public int state;

    @JsonProperty("additionalData")
    public ObjectNode additionalData;

    /**
     * Copies only id, taskId, taskOrder and state, and taskName becomes name. Dates, station,
     * groupingKey and additionalData are not carried over.
     */
    @JsonIgnore
    public TodoListTaskData toTodoListTaskData()
    {
        TodoListTaskData todoListTaskData = new TodoListTaskData();
        todoListTaskData.id = this.id;
        todoListTaskData.taskId = this.taskId;
        todoListTaskData.name = this.taskName;
        todoListTaskData.taskOrder = this.taskOrder;
        todoListTaskData.state = this.state;

        return todoListTaskData;
    }

    @JsonIgnore
    public static String joinKeys(String groupingKey, String taskId) {
        return groupingKey + "_" + taskId;
    }

    @JsonIgnore
    public String getTaskKey() {
        return joinKeys(this.taskId, this.taskId);
    }
}
