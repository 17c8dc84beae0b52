package com.c2s.formlib.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import json.JsonMapperProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// JSON is an object: the fields below, and the tasks of the list under "tasks".
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@JsonIgnoreProperties(value = {"empty"}, ignoreUnknown = true)
public class TodoListData extends ArrayList<TodoListTaskData> implements Parcelable {

    public String id;

    public String todoListId;

    public String name;

    public int state;

    public String includeId;

    public Date startDate;

    public Date endDate;

    public TodoListData() {
    }

    // Returns a copy, so changing the returned list leaves this one unchanged.
    @JsonProperty("tasks")
    public List<TodoListTaskData> getTasks() {
        return new ArrayList<>(this);
    }

    // Replaces the current tasks; a null list leaves this list empty.
    @JsonProperty("tasks")
    public void setTasks(List<TodoListTaskData> tasks) {
        clear();
        if (tasks != null) addAll(tasks);
    }

    // With checkAll false, returns true as soon as one task of data is found here; with checkAll
    // true, every task of data must be found. Example: data with tasks A and B where only A is
    // here gives true and false respectively. The same instance gives true, and null or empty data
    // gives false.
    public boolean contains(TodoListData data, boolean checkAll) {
        if (data == this) return true;
        if ((null == data || data.size() == 0)) return false;
        int result = 0;
        for (int i = 0, size = data.size(); i < size; i++) {
            int indexByValue = this.getIndexByValue(data.get(i));
            if (indexByValue != -1) {
                if (!checkAll) return true;
                else result++;
            }
        }
        return (data.size() == result);
    }

    @Override
    public boolean equals(Object o) {
        // Only the tasks are compared, pairwise by position; id, name and the other fields play no
        // part, so the same tasks in another order are not equal.
        if (o == this) return true;
        if (o == null) return false;

        if (o instanceof TodoListData) {
            TodoListData other = (TodoListData) o;
            int diff = (this.size() - other.size());
            if (diff == 0) { // On compare les champs uniquement si les listes sont de même taille
                for (int i = 0, size = this.size(); i < size; i++) {
                    TodoListTaskData value = this.get(i);
                    if (!value.equals(other.get(i))) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    // Index of the first non-null task equal to value, or -1 when value is null or absent.
    public int getIndexByValue(TodoListTaskData value) {
        if (null == value) return -1;
        for (int i = 0, size = this.size(); i < size; i++) {
            TodoListTaskData current = this.get(i);
            if (null != current && current.equals(value)) return i;
        }
        return -1;
    }

    // Empty text, or text not starting with {, gives an empty list, while a JSON read failure
    // gives null, so callers must handle both.
    public static TodoListData parse(String pTodolistString) {
        TodoListData parseObject = new TodoListData();

        if (TextUtils.isEmpty(pTodolistString) || !pTodolistString.startsWith("{")) {
            return parseObject;
        }

        // Json to Object
        pTodolistString = pTodolistString.trim();
        if (pTodolistString.startsWith("{")) {
            try {
                parseObject = JsonMapperProvider.getMapper().readValue(pTodolistString, TodoListData.class);
            } catch (IOException e) {
                e.printStackTrace();
                parseObject = null;
            }
        }
        return parseObject;
    }

    public String toDisplayString() {
        if (this.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            int i = 0;
            for (TodoListTaskData todoTaskData : this) {
                if (i > 0) {
                    stringBuilder.append(", ");
                }
                i++;
                stringBuilder.append(TextUtils.isEmpty(todoTaskData.name) ? todoTaskData.id : todoTaskData.name).append(":").append(todoTaskData.state == 100 ? "Done" : "ToDo");
            }

            return stringBuilder.toString();
        }

        return "";
    }

    // Same items after a tasks: prefix, but joined by a bare comma and always using the name; an
    // empty list gives just the prefix.
    @JsonIgnore
    public String toLabel() {
        StringBuilder stringBuilder = new StringBuilder("tasks: ");
        for (TodoListTaskData todoTaskData : this) {
            if (stringBuilder.length() > "tasks: ".length()) {
                stringBuilder.append(",");
            }
            stringBuilder.append(todoTaskData.name).append(":").append(todoTaskData.state == 100 ? "Done" : "ToDo");
        }

        return stringBuilder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.todoListId);
        dest.writeString(this.name);
        dest.writeInt(this.state);
        dest.writeString(this.includeId);

        // The count goes first so that the Parcel constructor knows how many tasks to read.
        dest.writeInt(this.size());
        for (int i = 0, size = this.size(); i < size; i++) {
            TodoListTaskData value = this.get(i);
            dest.writeParcelable(value, flags);
        }
    }

    // Reads in the order writeToParcel wrote; tasks that come back null are skipped.
    protected TodoListData(Parcel in) {
        this.id = in.readString();
        this.todoListId = in.readString();
        this.name = in.readString();
        this.state = in.readInt();
        this.includeId = in.readString();

        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            TodoListTaskData value = in.readParcelable(TodoListTaskData.class.getClassLoader());
            if (null != value) {
                this.add(value);
            }
        }
    }

    public static final Creator<TodoListData> CREATOR = new Creator<TodoListData>() {
        @Override
        public TodoListData createFromParcel(Parcel in) {
            return new TodoListData(in);
        }

        @Override
        public TodoListData[] newArray(int size) {
            return new TodoListData[size];
        }
    };
}
