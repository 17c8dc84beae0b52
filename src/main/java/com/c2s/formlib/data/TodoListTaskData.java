package com.c2s.formlib.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import app.form.field.AttachmentItem;

@JsonIgnoreProperties(value = { "stability" }, ignoreUnknown = true)
public class TodoListTaskData implements Parcelable {
    // Rebuilds instances through the Parcel constructor, so it only works while that constructor
    // and writeToParcel agree on field order.
    public static final Parcelable.Creator<TodoListTaskData> CREATOR = new Parcelable.Creator<TodoListTaskData>() {

        @Override
        public TodoListTaskData createFromParcel(Parcel in) {
            return new TodoListTaskData(in);
        }

        @Override
        public TodoListTaskData[] newArray(int size) {
            return new TodoListTaskData[size];
        }
    };
    public AttachmentItemData attachment;
    public String comment;
    public String id;
    public String name;
    public int state = 0;
    public int taskOrder;
    public String taskId;

    public TodoListTaskData() {
    }

    // Reads in exactly the order writeToParcel writes (id, taskId, name, comment, attachment,
    // state, taskOrder); reordering either side shifts every later value.
    public TodoListTaskData(Parcel in) {
        id = in.readString();
        taskId = in.readString();
        name = in.readString();
        comment = in.readString();
        // The class loader comes from AttachmentItem, not AttachmentItemData; it is used to
        // resolve the parcelled attachment class.
        attachment = in.readParcelable(AttachmentItem.class.getClassLoader());
        state = in.readInt();
        taskOrder = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "" + name + " : " + (state == 100 ? "Done" : "ToDo");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(taskId);
        dest.writeString(name);
        dest.writeString(comment);
        dest.writeParcelable(attachment, flags);
        dest.writeInt(state);
        dest.writeInt(taskOrder);

    }
}
