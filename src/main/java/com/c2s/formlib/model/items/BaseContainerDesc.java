/*
 * A field descriptor holding child descriptors, nested containers included. They are serialized as
 * "items" in JSON and as a parcel list after the FieldDesc base data, and getById walks this tree
 * to find a descendant by id.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class BaseContainerDesc extends FieldDesc {

    @JsonProperty("items")
    public List<FieldDesc> items;

    @JsonProperty("summary")
    public Boolean summary = true;

    protected BaseContainerDesc(Parcel in) {
        super(in);
        items = new ArrayList<>();
        // Must stay between super(in) and the summary byte to match the write order in
        // writeToParcel.
        in.readList(items, FieldDesc.class.getClassLoader());
        summary = in.readByte() != 0;
    }

    public	BaseContainerDesc() {
    }

    public ItemType getFieldType(){
        return ItemType.Unknown;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(items);
        dest.writeByte((byte) (summary ? 1 : 0));
    }

    public static final Parcelable.Creator<BaseContainerDesc> CREATOR = new Parcelable.Creator<BaseContainerDesc>() {
        @Override
        public BaseContainerDesc createFromParcel(Parcel in) {
            return new BaseContainerDesc(in);
        }

        @Override
        public BaseContainerDesc[] newArray(int size) {
            return new BaseContainerDesc[size];
        }
    };

    /**
     * Items are checked in list order. An item whose id equals the target is returned; a
     * non-matching container is searched recursively before the next item, so a hit inside an
     * earlier container wins over a later direct child. For example, "address.city" is searched as
     * "city" inside container "address". Returns null when items or id is null or nothing matches.
     */
    @JsonIgnore
    public FieldDesc getById(String id){
        FieldDesc res;
        if (items == null || id == null)
            return null;

        for (FieldDesc item : items) {
            if (item.id != null && item.id.equals(id)){
                return item;
            }else if (item instanceof BaseContainerDesc){
                // Child ids may be prefixed with the container id
                String prefix = item.id + ".";
                String childId = id.startsWith(prefix) ? id.substring(prefix.length()) : id;
                res = ((BaseContainerDesc)item).getById(childId);
                if (res != null)
                    return res;
            }
        }
        return null;
    }
}
