package com.c2s.formlib.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import util.StringHelper;

import app.form.field.AttachmentItem;

@JsonIgnoreProperties(value = { "stability" }, ignoreUnknown = true)
public class TodoListTaskEditedData implements Parcelable, Comparable {
    public static final Parcelable.Creator<TodoListTaskEditedData> CREATOR = new Parcelable.Creator<TodoListTaskEditedData>() {

        @Override
        public TodoListTaskEditedData createFromParcel(Parcel in) {
            return new TodoListTaskEditedData(in);
        }

        @Override
        public TodoListTaskEditedData[] newArray(int size) {
            return new TodoListTaskEditedData[size];
        }
    };

    public AttachmentItemData attachment;
    public String comment;
    public String editedData;
    public String id;
    public String name;
    public int state = 0;
    public int taskOrder;
    public String taskId;

    public TodoListTaskEditedData() {
    }

    public TodoListTaskEditedData(Parcel in) {
        id = in.readString();
        taskId = in.readString();
        name = in.readString();
        comment = in.readString();
        attachment = in.readParcelable(AttachmentItem.class.getClassLoader());
        state = in.readInt();
        taskOrder = in.readInt();
        editedData = in.readString();
    }

    // Copies the field values from the plain task; the attachment object is shared rather than
    // duplicated, and editedData stays null.
    public TodoListTaskEditedData(TodoListTaskData todoListTaskData) {
        this.id = todoListTaskData.id;
        this.taskId = todoListTaskData.taskId;
        this.name = todoListTaskData.name;
        this.comment = todoListTaskData.comment;
        this.attachment = todoListTaskData.attachment;
        this.taskOrder = todoListTaskData.taskOrder;
        this.state = todoListTaskData.state;
    }

    @Override
    public int compareTo(Object other) {
        if (other instanceof TodoListTaskData) {
            TodoListTaskData data = (TodoListTaskData) other;
            int result = Integer.compare(state, data.state);
            if (result != 0) {
                return result;
            }

            result = StringHelper.compareStrings(id, data.id);
            if (result != 0) {
                return result;
            }

            result = StringHelper.compareStrings(taskId, data.taskId);
            if (result != 0) {
                return result;
            }

            result = StringHelper.compareStrings(name, data.name);
            if (result != 0) {
                return result;
            }

            result = StringHelper.compareStrings(comment, data.comment);
            if (result != 0) {
                return result;
            }

            // Against a plain task there is no editedData to compare, so any non-empty editedData
            // here returns -1 and places this object first without looking at the attachments.
            if (!TextUtils.isEmpty(editedData)) {
                return -1;
            }

            // When this attachment exists, its own compareTo decides the result; when only the
            // other side has one, this object sorts first; when neither has one, the two are
            // equal.
            if (attachment != null) {
                result = attachment.compareTo(data.attachment);
                return result;
            } else if (data.attachment != null) {
                return -1;
            }

            return 0;
        } else if (other instanceof TodoListTaskEditedData) {
            TodoListTaskEditedData data = (TodoListTaskEditedData) other;
            int result = Integer.compare(state, data.state);
            if (result != 0) {
                return result;
            }

            result = StringHelper.compareStrings(id, data.id);
            if (result != 0) {
                return result;
            }

            result = StringHelper.compareStrings(taskId, data.taskId);
            if (result != 0) {
                return result;
            }

            result = StringHelper.compareStrings(name, data.name);
            if (result != 0) {
                return result;
            }

            result = StringHelper.compareStrings(comment, data.comment);
            if (result != 0) {
                return result;
            }

            // Against another edited task, editedData takes part in the comparison before the
            // attachments do.
            result = StringHelper.compareStrings(editedData, data.editedData);
            if (result != 0) {
                return result;
            }

            if (attachment != null) {
                result = attachment.compareTo(data.attachment);
                return result;
            } else if (data.attachment != null) {
                return -1;
            }

            return 0;
        }

        // Any other type, including null, is placed after this object.
        return -1;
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
        dest.writeString(editedData);

    }
}
