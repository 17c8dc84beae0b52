/*
 * Describes an Action form field for Jackson and for Android parcels. JSON maps its settings
 * through the annotated fields, while the parcel constructor and writeToParcel copy the same
 * values, base FieldDesc state first. With class-level NON_DEFAULT, fields still equal to a
 * freshly constructed instance, such as isPopup true or lruCount 3, are left out of serialized
 * JSON.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.c2s.formlib.data.ActionData;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonTypeName("Action")
public class ActionFieldDesc extends FieldDesc {
    @JsonProperty("actionName")
    public String actionName;
    @JsonProperty("actionId")
    public String actionId;
    /**
     * Has no JsonProperty annotation, but Jackson still picks up this public field under its own
     * name; parcels carry it as a nested Parcelable.
     */
    public ActionData actionData;
    @JsonProperty("actionLabel")
    public String actionLabel;
    @JsonProperty("isPopup")
    public Boolean isPopup = true;
    @JsonProperty("lruCount")
    public int lruCount = 3;
    @JsonProperty("callOnStart")
    public Boolean callOnStart = false;

    @JsonProperty("isMultiSelection")
    public Boolean isMultiSelection = false;

    public	ActionFieldDesc() {
    }

    /**
     * Reads in the order writeToParcel writes: base fields, actionData, then the action fields.
     */
    public ActionFieldDesc(Parcel in) {
        super(in);
        actionData = in.readParcelable(ActionData.class.getClassLoader());
        actionName = in.readString();
        actionId = in.readString();
        actionLabel = in.readString();
        isPopup = in.readByte() != 0;
        lruCount = in.readInt();
        callOnStart = in.readByte() != 0;
        isMultiSelection = in.readByte() != 0;
    }

    public ItemType getFieldType(){
        return ItemType.Action;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(actionData, flags);
        dest.writeString(actionName);
        dest.writeString(actionId);
        dest.writeString(actionLabel);
        // Boolean flags travel as one byte each, 1 for true and 0 for false, which the parcel
        // constructor turns back into booleans with != 0.
        dest.writeByte((byte) (isPopup ? 1 : 0));
        dest.writeInt(lruCount);
        dest.writeByte((byte) (callOnStart ? 1 : 0));
        dest.writeByte((byte) (isMultiSelection ? 1 : 0));
    }

    public static final Parcelable.Creator<ActionFieldDesc> CREATOR = new Parcelable.Creator<ActionFieldDesc>() {
        @Override
        public ActionFieldDesc createFromParcel(Parcel in) {
            return new ActionFieldDesc(in);
        }

        @Override
        public ActionFieldDesc[] newArray(int size) {
            return new ActionFieldDesc[size];
        }
    };
}
