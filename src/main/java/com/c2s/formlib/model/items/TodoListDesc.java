package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName (value = "TodoList")
@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
public class TodoListDesc extends FieldDesc
{
    @JsonProperty(value = "todoListId")
    public String todoListId;
    @JsonProperty(value = "defaultShowDoneTask")
    public boolean defaultShowDoneTask;
    @JsonProperty(value = "userComment")
    public boolean userComment;

    @Override
    public ItemType getFieldType() {
        return ItemType.TodoList;
    }

    public TodoListDesc(Parcel pc) {
        super (pc);
        todoListId = pc.readString();
        // Read order must match writeToParcel: id, then defaultShowDoneTask, then userComment; any
        // nonzero byte reads as true.
        defaultShowDoneTask = pc.readByte() != 0;
        userComment = pc.readByte() != 0;
    }

    public TodoListDesc() {
        super ();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(todoListId);
        dest.writeByte((byte) (defaultShowDoneTask ? 1 : 0));
        dest.writeByte((byte) (userComment ? 1 : 0));
    }

    public static final Parcelable.Creator<TodoListDesc> CREATOR = new Parcelable.Creator<TodoListDesc>()
    {
        @Override
        public TodoListDesc createFromParcel(Parcel in) {
            return new TodoListDesc(in);
        }

        @Override
        public TodoListDesc[] newArray(int size) {
            return new TodoListDesc[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
