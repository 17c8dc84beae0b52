/*
 * Describes a combo field whose choices come from listDef in JSON. ensurePostDeserialization turns
 * listDef either into an inline ChoiceList or into a list id, and those two derived fields are
 * kept out of JSON. Two static helpers look up choices by value in a given list, and the Parcel
 * layout follows the order noted on writeToParcel.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ComboDesc
extends FieldDesc {
    public static final Parcelable.Creator<ComboDesc> CREATOR = new Parcelable.Creator<ComboDesc>(){

        @Override
        public ComboDesc createFromParcel(Parcel parcel) {
            return new ComboDesc(parcel);
        }

        @Override
        public ComboDesc[] newArray(int size) {
            return new ComboDesc[size];
        }
    };
    /**
     * Not written to or read from JSON, and filled from listDef by ensurePostDeserialization or
     * from a Parcel.
     */
    @JsonIgnore
    public ChoiceList listChoice;
    @JsonProperty(value="isCheckBoxList")
    public Boolean isCheckBoxList = Boolean.FALSE;
    @JsonIgnore
    public String listId;
    @JsonProperty(value="listDef")
    public String listDef;
    @JsonProperty(value="isPopup")
    public Boolean isPopup = Boolean.FALSE;

    public ComboDesc() {
    }

    /**
     * ensurePostDeserialization runs after listId, listDef and listChoice are read, so a listId or
     * a list from the Parcel prevents listDef from being reparsed. The two flags follow as bytes.
     */
    public ComboDesc(Parcel parcel) {
        super(parcel);
        this.listId = parcel.readString();
        this.listDef = parcel.readString();
        this.listChoice = parcel.readParcelable(ChoiceList.class.getClassLoader());
        this.ensurePostDeserialization();
        this.isCheckBoxList = parcel.readByte() != 0;
        this.isPopup = parcel.readByte() != 0;
    }

    /**
     * Compares against getChoiceValue, and returns the first match or null.
     */
    public static Choice getChoiceByValue(String value, ChoiceList choiceList) {
        for (Choice choice : choiceList) {
            // A null value matches nothing, so the result is null.
            if (value != null && value.equals(choice.getChoiceValue())) {
                return choice;
            }
        }
        return null;
    }

    /**
     * Keeps choiceList's order rather than the order of values, and values absent from choiceList
     * add nothing. For example, values [b, a] over choices a, b, c gives [a, b].
     */
    public static ChoiceList getChoicesByValue(List<String> values, ChoiceList choiceList) {
        ChoiceList result = new ChoiceList();
        for (Choice choice : choiceList) {
            if (values.contains(choice.getChoiceValue())) {
                result.add(choice);
            }
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Acts only when neither listId nor listChoice is set and listDef has text. A listDef starting
     * with [ becomes an inline list, for example [{...}], while anything else, such as colors, is
     * taken as the list id. After one of the two fields is set, later calls change nothing.
     */
    public void ensurePostDeserialization() {
        if (this.listId == null && this.listChoice == null && !TextUtils.isEmpty(this.listDef)) {
            if (this.listDef.startsWith("[")) {
                this.listChoice = ChoiceList.parse(this.listDef);
            } else {
                this.listId = this.listDef;
            }
        }
    }

    @Override
    public ItemType getFieldType() {
        return ItemType.Combo;
    }

    /**
     * Order: listId, listDef, listChoice, isCheckBoxList, isPopup.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(this.listId);
        parcel.writeString(this.listDef);
        parcel.writeParcelable(this.listChoice, flags);
        parcel.writeByte((byte)(this.isCheckBoxList ? 1 : 0));
        parcel.writeByte((byte)(this.isPopup ? 1 : 0));
    }

}
