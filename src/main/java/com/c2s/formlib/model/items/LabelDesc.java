/*
 * Describes a label field that adds no data of its own to FieldDesc. The Parcel constructor and
 * writeToParcel only pass through to the base class, and getFieldType reports Label. Any field
 * added here must be written and read after the base part, in the same order in both methods.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("Label")
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class LabelDesc extends FieldDesc {

	public static final Parcelable.Creator<LabelDesc> CREATOR = new Parcelable.Creator<LabelDesc>() {
        public LabelDesc createFromParcel(Parcel in) {
            return new LabelDesc(in);
        }

		@Override
		public LabelDesc[] newArray(int size) {
		  return new LabelDesc[size];
		}
    };
	
	public LabelDesc() {
		super();
	}

    public LabelDesc(Parcel in) {
        super(in);
    }

	@Override
	public ItemType getFieldType() {
		return ItemType.Label;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

}
