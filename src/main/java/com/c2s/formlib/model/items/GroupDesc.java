/*
 * Describes a group container that adds one collapse flag to the BaseContainerDesc data for JSON
 * and Parcel transport. The flag goes into the parcel as one byte after the container part and is
 * read back at the same point.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * A group is a container which contains subfields and subcontainers.
 */
@JsonTypeName("Group")
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class GroupDesc extends BaseContainerDesc {

	public static final Parcelable.Creator<GroupDesc> CREATOR = new Parcelable.Creator<GroupDesc>() {
        public GroupDesc createFromParcel(Parcel in) {
            return new GroupDesc(in);
        }

		@Override
		public GroupDesc[] newArray(int size) {
		  return new GroupDesc[size];
		}
    };

	public GroupDesc() {
		super();
	}
	
    public GroupDesc(Parcel in) {
        super(in);
        isCollapsable = in.readByte() != 0;
    }

	@Override
	public ItemType getFieldType() {
		return ItemType.Group;
	}

	/**
	 * Defaults to true, and NON_DEFAULT inclusion makes Jackson leave it out of output while it
	 * stays true, so only a false value shows in JSON.
	 */
	@JsonProperty("isCollapsable")
	public Boolean	isCollapsable	= true;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeByte((byte) (isCollapsable ? 1 : 0));
    }
}
