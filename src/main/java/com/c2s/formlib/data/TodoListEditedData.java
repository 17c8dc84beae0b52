package com.c2s.formlib.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(value = "stability", ignoreUnknown = true)
public class TodoListEditedData implements Parcelable {

    public String id;

    public String todolistId;

    public String name;

    public int state;

    public List<TodoListTaskEditedData> taskEditedData;

    public TodoListEditedData() {

    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one side requires
     * changing the other.
     */
    protected TodoListEditedData(Parcel in) {
        id = in.readString();
        todolistId = in.readString();
        name = in.readString();
        state = in.readInt();
        taskEditedData = in.createTypedArrayList(TodoListTaskEditedData.CREATOR);
    }

    public static final Creator<TodoListEditedData> CREATOR = new Creator<TodoListEditedData>() {
        @Override
        public TodoListEditedData createFromParcel(Parcel in) {
            return new TodoListEditedData(in);
        }

        @Override
        public TodoListEditedData[] newArray(int size) {
            return new TodoListEditedData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(todolistId);
        dest.writeString(name);
        dest.writeInt(state);
        // Written as a typed list so that createTypedArrayList with the task CREATOR can rebuild
        // it.
        dest.writeTypedList(taskEditedData);
    }
}
